/*
 * Loads images into Android views through two caching loaders, FinalBitmap and xUtils BitmapUtils,
 * and can crop them to a top-left square and round their corners before display. One shared
 * instance comes from getInstance. init must run before any display or Round call, because the
 * loaders and the contact DAO it creates are static fields left null until then. ansycHeadicon
 * ties these together: it fetches a user's name and icon URL over HTTP, shows both, writes them
 * into the caller's list entry and stores them as a local contact. The Round overloads compute a
 * corner radius from the image height and a divisor, then pass the result to getRound.
 */
package com.dramerel.utils;

import com.dramerel.conf.XQ;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.db.UserDao;
import com.easemob.domain.User;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dramerel.bean.EMUser;
import com.dramerel.dao.HttpImpl;
import com.dramerel.main.App;
import com.dramerel.main.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUtil {

    private static UserDao userDao;
    private ImageUtil(){}
    private static FinalBitmap finalBitmap;
    private static BitmapUtils bitmapUtils;
    //单例
    public static final ImageUtil getInstance(){
        return SingletonHolder.instance;
    }
    /**
     * Decoded once when the class loads, so App.getContext must already return a context by then;
     * display(View, String) uses it as both the loading image and the failure image.
     */
    private static Bitmap bm = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.a1c_1);
    /**
     * Recreates bitmapUtils on every call, but builds finalBitmap (with its disk cache at
     * FileUtil.getSavePicPath()) and userDao only while those fields are still null.
     */
    public void init(Context cxt){
        bitmapUtils = new BitmapUtils(cxt);
        if(finalBitmap == null)
        {
            finalBitmap = FinalBitmap.create(cxt);
            finalBitmap.configDiskCachePath(FileUtil.getSavePicPath());
        }
        if(userDao == null){
            userDao = new UserDao(cxt);
        }

    }
    /**
     * The holder's static field is built only when getInstance first reads it, so the class loader
     * guards the lazy creation of the single instance.
     */
    private static class SingletonHolder{
        public static final ImageUtil instance = new ImageUtil();
    }

    /**
     * Requests the user summary for phone, and only when the JSON code is 200 reads data.name and
     * data.headicon before touching any view. name must be a TextView and position a valid index
     * into emUsers, since both are used unchecked. A JSONException from a missing key is printed
     * and leaves the views and the list unchanged.
     */
    public void ansycHeadicon(final View container, final View name, final String phone, final List<EMUser> emUsers, final int position){
        HttpImpl.get().getClient().get(XQ.Server + "/user/simpleInfo/" + phone,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {

                    if(response.getInt("code") == 200){
                        JSONObject user = response.getJSONObject("data");
                        String user_name = user.getString("name");
                        String headicon = user.getString("headicon");
                        // A divisor of 1 makes the corner radius equal the cropped bitmap's
                        // height, e.g. a 120-pixel-high icon gets radius 120.
                        ImageUtil.this.Round(container,headicon,1);
                        ((TextView)name).setText(user_name);
                        Log.e("emUsers","size:"+emUsers.size()+",position:"+position);
                        (emUsers.get(position)).setHeadIcon(headicon);
                        (emUsers.get(position)).setNama(user_name);
                        // Stores the same name and icon as a local contact keyed by phone; userDao
                        // must already exist from init.
                        User emU = new User();
                        emU.setHeader(headicon);
                        emU.setNick(user_name);
                        emU.setUsername(phone);
                        userDao.saveContact(emU);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void display(View container, String uri){
        finalBitmap.display(container, uri, bm, bm);}

    public FinalBitmap getFinalBitmap() {
        return finalBitmap;
    }
    public BitmapUtils getBitmapUtils(){return bitmapUtils;}
    /**
     * 显示图片
     * @param imageView ImageView对象
     * @param url 图片地址
     * @param defaultImage 默认图片资源ID
     */
    public void displayImage(ImageView imageView, String url, int defaultImage, int width, int height) {
        if(imageView != null) {
            // Any non-negative resource id first clears the current drawable, so the previous
            // image is not left showing while the new one loads.
            if(defaultImage >= 0) {
                imageView.getBackground();
                imageView.setImageDrawable(null);
            }
            if(null != url && ! "".equals(url)) {
                // FinalBitmap loads the URL at the given width and height; a null or empty URL
                // falls back to the defaultImage resource.
                finalBitmap.display(imageView, url, width, height);
            } else {
                imageView.setImageResource(defaultImage);

            }
        }
    }
    public void display(ImageView container, Integer uri){
        container.setImageResource(uri);
    }

    /**
     * Plain BitmapUtils load, with no cropping or rounding.
     */
    public void Round(View container, String uri){
        bitmapUtils.display(container, uri);
    }

    /**
     * Runs only when ValidateUtil.isValid accepts uri. The callback crops the bitmap to a square,
     * then rounds it with a radius of height divided by bl, floored at 1.
     */
    public void Round(final View container, String uri,final int bl){
        if(ValidateUtil.isValid(uri)){
            Log.i("BITMAP","开始加载图片文件");
            try {
                bitmapUtils.display(container, uri, new BitmapLoadCallBack<View>() {
                    @Override
                    public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        Log.i("BITMAP","图片处理");
                        bitmap = getRec(bitmap);
                        // The cast means container must be an ImageView.
                        ImageView iv = (ImageView)view;
                        if(bl < 0){
                            iv.setImageBitmap(bitmap);
                        }
                        // For example, a 200-pixel-high square with bl 4 gives radius 50, while bl
                        // 300 gives about 0.67 and so falls back to radius 1.
                        Double h = bitmap.getHeight()/(double)bl;
                        if(h > 1) {
                            iv.setImageBitmap(getRound(bitmap,h.intValue()));
                        }
                        else {
                            iv.setImageBitmap(getRound(bitmap,1));
                        }
                        Log.i("BITMAP","加载成功");
                    }

                    @Override
                    public void onLoadFailed(View view, String s, Drawable drawable) {
                        ((ImageView)view).setImageResource(R.drawable.follow_frame_bubble);
                        Log.i("BITMAP","加载失败");
                    }
                });
            } catch (Exception e){
                // Exceptions thrown while starting the load are logged and swallowed, so the view
                // keeps whatever it showed before.
                e.printStackTrace();
                Log.i("BITMAP",e.getMessage());
            }
        }
    }

    /**
     * Works like the three-argument overload without logging, except the square crop happens only
     * when isRec is true. A non-square image then keeps its shape, and its radius comes from its
     * own height.
     */
    public void Round(final View container, String uri,final int bl, final boolean isRec){
        if(ValidateUtil.isValid(uri)){
            bitmapUtils.display(container, uri, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {

                    if(isRec)
                        bitmap = getRec(bitmap);
                    ImageView iv = (ImageView)view;
                    Double h = bitmap.getHeight()/(double)bl;
                    if(h > 1) {
                        iv.setImageBitmap(getRound(bitmap,h.intValue()));
                    }
                    else {
                        iv.setImageBitmap(getRound(bitmap,1));
                    }
                }

                @Override
                public void onLoadFailed(View view, String s, Drawable drawable) {
                    ((ImageView)view).setImageResource(R.drawable.follow_frame_bubble);
                }
            });
        }
    }
    public void Round(ImageView container, Integer uri,int bl){

        // Decodes a drawable resource synchronously through BigImage.readBitMap and rounds it
        // without cropping, using the same height-over-bl radius with a floor of 1.
        Bitmap bmp = BigImage.readBitMap(App.getContext(), uri);
        Double h = bmp.getHeight()/(double)bl;
        if(h > 1) {
            container.setImageBitmap(getRound(bmp,h.intValue()));
        }
        else {
            container.setImageBitmap(getRound(bmp,1));
        }
    }
    //从左上角截取边长为较短边的正方形
    private Bitmap getRec(Bitmap bitmap){
        int w,h,H;
        w = bitmap.getWidth();
        h = bitmap.getHeight();
        // H is the shorter side, so a 300x200 bitmap yields the 200x200 square starting at its
        // top-left corner.
        H = (w>h)?h:w;
        return Bitmap.createBitmap(bitmap, 0, 0, H, H,null,false);
    }
    //切圆角
    private Bitmap getRound(Bitmap bitmap, int pixels) {
        // ARGB_8888 keeps an alpha channel, so the area outside the rounded corners stays
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, which clips the
        // bitmap to that shape; the mask's own colour does not appear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

}
