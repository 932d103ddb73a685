/*
 * Tracks a batch of image uploads and calls onComp once every upload has either succeeded or been
 * dropped. setMaxCnt must be called first, because it sets both the total and the number still
 * awaited. Each onLoading adds one success and each onFail lowers the awaited count; whichever
 * call makes the two equal triggers onComp.
 */
package com.dramerel.handler;

import com.dramerel.utils.ToastBreak;

/**
 * MultiUpImg Handler 用于多张图片上传
 */
public abstract class OnMultiUpImgHandler{
    
    /**
     * 已完成上传的图片数量
     */
    private int cnt = 0;
    
    /**
     * 总共要传送的图片数量
     */
    private int maxCnt;
    
    
    private int comCnt;
    
    
    public void onSuccess() {
        
    };

    public void onStart() {
        
    };
    
    public void onComp(int num, int maxCnt){

    };
    
    public void onLoading(int inx) {
        cnt++; // 当所有的请求次数（comCnt）达到后，调用onComp函数
        // With 3 images, two onLoading calls make cnt 2; one onFail then drops comCnt to 2, and
        // onComp(2, 3) fires.
        if (cnt == comCnt) {
            onComp(comCnt, maxCnt);
        }
    }
    
    public void onFailue() {

    };

    public void onFail(int idx) {
        comCnt--; // 失败的不再等：其余都已传完时同样调用onComp
        if (cnt == comCnt) {
            onComp(comCnt, maxCnt);
        }
    }

    public void noNetWork() {
        ToastBreak.showToast("亲，没连网(⊙ o ⊙)？");
    }

    public void onTimeOut() {
        ToastBreak.showToast("亲，网络不给力啊");
    }

    public void onFinish() {

    }
    
    public void onPercent(int index, double fraction) {

    };

    public int getMaxCnt() {
        return maxCnt;
    }

    public void setMaxCnt(int maxCnt) {
        this.maxCnt = maxCnt;
        // 初始化传送次数
        this.comCnt = maxCnt;
    }

    public int getCnt() {
        return cnt;
    }

    /**
     * Resetting cnt alone leaves comCnt lowered by earlier failures until setMaxCnt runs again.
     */
    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

}
