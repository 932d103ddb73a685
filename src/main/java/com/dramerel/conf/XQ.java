/*
 * Constants shared by the app: the server base address, chat list usernames, image-resize
 * suffixes, message attribute keys and relative request paths. Server and qiNiuUpHost read system
 * properties once, when the class loads, and fall back to built-in defaults. Any override must
 * therefore be set before XQ is first used. qiNiuBaseUrl is built from Server at that same moment.
 * Paths are joined onto Server by callers, for example Server + "/user/simpleInfo/" + a username.
 */
package com.dramerel.conf;

/**
 * 系统配置常量
 * 
 */
public class XQ {
	
	
	// 服务器地址
	 public final static String Server = System.getProperty("xiaoqu.server", "http://203.0.113.10");
	
	
	// 获取群组、好友列表对应消息的username
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	
	// 微信开放平台应用ID
	public static final String WEIXIN_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
	
	
	/**
	 * Query suffixes appended to an image URL that ask for a square of width and height 80, 120 or
	 * 180.
	 */
	public static final String SuoXsmall = "?imageView/1/w/80/h/80";
	
	public static final String SuoSmall = "?imageView/1/w/120/h/120";
	
	public static final String SuoNormal = "?imageView/1/w/180/h/180";
	

	/**
	 * Keys of extra attributes on a chat message that mark it as a voice or video call.
	 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

	public static final String ACCOUNT_REMOVED = "account_removed";
	
	
	/**
	 * A relative path like those below it; it only forms a URL after Server.
	 */
	public static final String userProviderOption = "/provider/user/option";
	// 注册接口
	public final static String register = "/register";
	//登陆接口
	public final static String login = "/login";
	//用户信息修改
	public final static String updateUser = "/user/update/phone/password";
	// 用户是否注册
	public final static String isRegister = "/user/isRegistered";
	// 用户是否认证
	public final static String isVerified = "/user/isVirified/phone";
	// 任务类型
	public final static String typeTask = "/task/type/task_type_id";
	// 任务大厅
	public final static String taskDefault = "/task/list/all/all";
	// 最新任务
	public final static String newestTask = "/task/newest";
	
	// 牛人帮
	public final static String niuRenBang = "/niuren/list/filter/phone";
	
	// 首页任务选项
	public final static String taskOption = "/task/ext/option/option_/task_id/phone";
	// 用户中心选项
	public final static String userCenterOption = "/user/option/option/phone";
	
	//发布任务
	public final static String publishTask = "/task/publish";
	//修改任务
	public final static String updateTask = "/task/update/option/task_id/phone";
	//标价、报名任务
	public final static String bidTaskOption = "/task/bid/option/task_id/phone";
	//评论/留言/回答任务
	public final static String taskCommentOption = "/task/comment/option/task_id/phone";
	//赞、举报牛人、任务
	public final static String awesomeOrReport = "/task/option/awesome/task_id/phone";
	//筛选任务列表
	public final static String listTask = "/task/list/filter/sex";
	//单个任务详情
    public final static String singleTask = "/task/single/task_id/phone";
	
    //获取七牛token
    public final static String qiNiuToken = "/getQiniuToken";
    
    //七牛上传地址（表单上传）
    public final static String qiNiuUpHost = System.getProperty("xiaoqu.upload", "http://upload.qiniu.com");

    //七牛图片根路径
    public final static String qiNiuBaseUrl = Server + "/files/";    
}
