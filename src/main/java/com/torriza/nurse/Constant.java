/*
 * Holds the app-wide static values shared by the activities. The HTTP action ids are passed to
 * HttpUtil.post and come back as the listener's actionId, where a switch on them routes each
 * response. Most numeric codes come in groups with matching display strings, and the same number
 * can mean different things in different groups, so a value should only be compared within its own
 * group. The CERTIFY flags are the only mutable fields, so they act as shared process-wide state.
 * The cache paths are computed once, when the class is first loaded.
 */
package com.torriza.nurse;

import android.os.Environment;

/**
 * 公用常量类,String尽量每个业务单独一个文件
 * 
 */
public class Constant {

	/**
	 * 注册广播
	 */
	public static final String BROADCAST_REGISTER = "com.huarenbang.mainactivity.register";

	/**
	 * Key for an int intent extra whose value is one of the INTENT_TYPE codes below.
	 */
	public static final String INTENT_TYPE_NAME = "INTENT_TYPE_NAME";
	public static final int INTENT_TYPE_KICKOFF = 1;
	/**
	 * Intent type codes, kept separate from the PUSH_TYPE codes even though KICKOFF is 1 in both
	 * groups.
	 */
	public static final int INTENT_TYPE_KNOCK = 10;

	/**
	 * 视图功能操作点
	 */
	// 首页
	public static final String FUN_TAP_HOME = "home";
	// 个人
	public static final String FUN_TAP_ACCOUNT = "account";
	// 更多
	public static final String FUN_TAP_MORE = "more";

	/**
	 * 处理信息
	 */
	public static final int HANDLER_SHOW_COMMENT_VIEW = 100;
	/**
	 * Handler message codes kept in the 100s, apart from the MESSAGE_UPLOAD codes in the 10000s.
	 */
	public static final int HANDLER_PULL_REFRESH_COMPLETE = 101;
	public static final int HANDLER_LOAD_MORE_COMPLETE = 102;

	/**
	 * 权限认证
	 */

	// Session 不存在
	public static final int SESSION_UNEXIST = 117506050;

	/**
	 * 用户类型
	 */
	// 个体用户
	public static final int USER_TYPE_GE = 0;
	/**
	 * Each user type int is paired with its display text, and these ints overlap with the
	 * PUSH_TYPE and SUPERVISION values.
	 */
	public static final String USER_TYPE_DESC_GE = "个体用户";
	// 平台用户
	public static final int USER_TYPE_PLAT = 20000;
	public static final String USER_TYPE_DESC_PLAT = "平台用户";
	// 集团用户
	public static final int USER_TYPE_GROUP = 30000;
	public static final String USER_TYPE_DESC_GROUP = "集团用户";

	/**
	 * 审核认证
	 */
	public static boolean CERTIFY_IDENTITY = false;
	/**
	 * Not final, so any class can change these and the change is seen everywhere until the process
	 * ends; they all start false.
	 */
	public static boolean CERTIFY_COMPANY = false;
	public static boolean CERTIFY_CONTACT = false;

	/**
	 * 请求action
	 */
	// 获取城市
	public static final int HTTP_ACTION_GET_CITY = 106;
	// 获取医院
	public static final int HTTP_ACTION_GET_HOSPITAL = 105;
	// 首页广告
	public static final int HTTP_ACTION_HOME_AD = 110;
	// 注册
	public static final int HTTP_ACTION_REGISTER = 201;
	// 发送验证码
	public static final int HTTP_ACTION_AUTHCODE = 202;
	// 登录
	public static final int HTTP_ACTION_LOGIN = 203;
	// 登出
	public static final int HTTP_ACTION_LOGOUT = 204;
	// 修改密码
	public static final int HTTP_ACTION_CHANGE_PWD = 205;
	// 找回密码
	public static final int HTTP_ACTION_FIND_PWD = 206;
	// 上传空闲时间
	public static final int HTTP_ACTION_UPLOAD_FREEDATE = 401;
	// 获取护士空闲时间
	public static final int HTTP_ACTION_GET_FREEDATE = 402;
	// 获取护士评价
	public static final int HTTP_ACTION_GET_COMMENTS = 405;
	/**
	 * The trailing digit marks the paging variant of action 405, so refresh and load-more
	 * responses reach separate switch cases.
	 */
	public static final int HTTP_ACTION_GET_COMMENTS_NEXT = 4051;
	// 获取服务医院列表
	public static final int HTTP_ACTION_GET_SERVICE_HOSPITAL_LIST = 413;
	// 添加医院
	public static final int HTTP_ACTION_SERVICE_HOSPITAL_ADD = 411;
	// 删除医院
	public static final int HTTP_ACTION_SERVICE_HOSPITAL_DELETE = 412;

	// 获取定单
	public static final int HTTP_ACTION_ORDER_LIST_NEW = 3011;
	/**
	 * The same pattern applies here, with 3011 for a fresh list and 3012 for the next page, both
	 * derived from 301.
	 */
	public static final int HTTP_ACTION_ORDER_LIST_NEXT = 3012;
	// 就位
	public static final int HTTP_ACTION_ORDER_READAY = 303;
	// 开始
	public static final int HTTP_ACTION_ORDER_START = 304;
	// 结束
	public static final int HTTP_ACTION_ORDER_END = 305;
	// 添加医嘱
	public static final int HTTP_ACTION_ORDER_ADD_CASE = 306;
	// 获取订单详情
	public static final int HTTP_ACTION_ORDER_DETAIL = 307;
	// 抢单
	public static final int HTTP_ACTION_ORDER_KNOCK = 309;
	// 忽略该订单
	public static final int HTTP_ACTION_ORDER_INGORE = 310;
	// 获取订单首页信息
	public static final int HTTP_ACTION_ORDER_HOME = 311;
	// 暂停订单
	public static final int HTTP_ACTION_ORDER_PAUSE = 312;
	// 继续订单
	public static final int HTTP_ACTION_ORDER_RESUME = 313;
	// 获取定单基本信息
	public static final int HTTP_ACTION_ORDER_BASE_INFO = 314;

	/**
	 * 存储账户信息的常字
	 */
	public static final String ACCOUNT_uid = "account_uid";
	/**
	 * Storage keys for account fields, with some of their status values defined as strings.
	 */
	public static final String ACCOUNT_phone = "phone";
	public static final String ACCOUNT_phone_status = "phone_status";
	/**
	 * The phone status values are the strings "0" and "1", so stored values must be compared as
	 * strings, not ints.
	 */
	public static final String VALUE_PHONE_STATUS_FAIL = "0";
	public static final String VALUE_PHONE_STATUS_OK = "1";
	public static final String ACCOUNT_realname = "realname";
	public static final String ACCOUNT_realname_status = "realname_status";
	/**
	 * The real-name status has three string values, and "10" means submitted and awaiting review,
	 * not ten of anything.
	 */
	public static final String VALUE_REALNAME_STATUS_FAIL = "0";// 不存在或者验证失败
	public static final String VALUE_REALNAME_STATUS_OK = "1";// 有效
	public static final String VALUE_REALNAME_STATUS_COMMIT = "10";// 提交审核
	public static final String ACCOUNT_avatar = "avatar";
	public static final String ACCOUNT_card_id = "card_id";
	public static final String ACCOUNT_balance = "balance";

	/**
	 * 存储首页信息
	 */
	public static final String HOME_totalUsers = "totalUsers";
	/**
	 * Storage keys for the home page totals.
	 */
	public static final String HOME_totalIncome = "totalIncome";
	public static final String HOME_borrowSuccessNum = "borrowSuccessNum";

	/**
	 * 性别
	 */
	public static final int SEX_UNKNOW = 0;
	/**
	 * Sex codes, with 0 as the value for unknown.
	 */
	public static final int SEX_MAN = 1;
	public static final int SEX_FEMAL = 2;

	/**
	 * 客户满意度
	 */
	public static final int SUPERVISION_PERFECT = 10000;
	/**
	 * Satisfaction levels in steps of 10000, each with its display name.
	 */
	public static final int SUPERVISION_GOOD = 20000;
	public static final int SUPERVISION_NORMAL = 30000;
	public static final String SUPERVISION_PERFECT_NAME = "非常满意";
	public static final String SUPERVISION_GOOD_NAME = "满意";
	public static final String SUPERVISION_NORMAL_NAME = "一般";
	
	/**
	 * 订单来源
	 */
	public static final int ORDER_FROM_400 = 4001;
	/**
	 * Order source codes are grouped by leading digit: 1 for the mobile apps, 2 for WeChat, 3 for
	 * web and 4 for the phone service. Each has a description string.
	 */
	public static final int ORDER_FROM_WeChat = 2001;
	public static final int ORDER_FROM_Web = 3001;
	public static final int ORDER_FROM_Android = 1001;
	public static final int ORDER_FROM_iOS = 1002;
	public static final String ORDER_FROM_400_DESC = "客服";
	public static final String ORDER_FROM_WeChat_DESC = "微信";
	public static final String ORDER_FROM_Web_DESC = "网站";
	public static final String ORDER_FROM_Android_DESC = "Android";
	public static final String ORDER_FROM_iOS_DESC = "iOS";

	/**
	 * 定单状态
	 */
	// 未付款
	public static final int ORDER_STATUS_NOPAY = 1;
	/**
	 * Status codes run from 1 to 10 with a name for each; FINISH_NAME below has no int code of its
	 * own.
	 */
	public static final String ORDER_STATUS_NOPAY_NAME = "未付款";

	// 已付款
	public static final int ORDER_STATUS_PAYED = 2;
	public static final String ORDER_STATUS_PAYED_NAME = "已付款";

	// 分配中
	public static final int ORDER_STATUS_APPOINTING = 3;
	public static final String ORDER_STATUS_APPOINTING_NAME = "分配中";

	// 未开始
	public static final int ORDER_STATUS_NOTSTART = 4;
	public static final String ORDER_STATUS_NOTSTART_NAME = "未开始";

	// 换人中
	public static final int ORDER_STATUS_REPLACE = 5;
	public static final String ORDER_STATUS_REPLACE_NAME = "换人中";

	// 已就位
	public static final int ORDER_STATUS_READYED = 6;
	public static final String ORDER_STATUS_READYED_NAME = "已就位";

	// 已开始
	public static final int ORDER_STATUS_STARTED = 7;
	public static final String ORDER_STATUS_STARTED_NAME = "已开始";

	// 暂停中
	public static final int ORDER_STATUS_PAUSE = 8;
	public static final String ORDER_STATUS_PAUSE_NAME = "暂停中";

	// 已取消
	public static final int ORDER_STATUS_CANCELED = 9;
	public static final String ORDER_STATUS_CANCELED_NAME = "已取消";

	// 已完成
	public static final int ORDER_STATUS_COMPLETE = 10;
	public static final String ORDER_STATUS_COMPLETE_NAME = "已完成";

	// 结束
	public static final String ORDER_STATUS_FINISH_NAME = "结束";

	// 定单出错
	public static final int ORDER_STATUS_FINISHERROR = -1;
	/**
	 * -1 lies outside the 1 to 10 range used by the normal statuses.
	 */
	public static final String ORDER_STATUS_FINISHERROR_NAME = "出错";

	/**
	 * 定单支付方式
	 */
	public static final int PAY_TYPE_ONLINE = 1;
	/**
	 * Pay type codes from 1 to 4, each paired with a description string.
	 */
	public static final int PAY_TYPE_OFFLINE = 2;
	public static final int PAY_TYPE_GROUP = 3;
	public static final int PAY_TYPE_CARD = 4;
	public static final String PAY_TYPE_DESC_ONLINE = "线上支付";
	public static final String PAY_TYPE_DESC_OFFLINE = "线下支付";
	public static final String PAY_TYPE_DESC_GROUP = "集团支付";
	public static final String PAY_TYPE_DESC_CARD = "会员卡支付";
	
	/**
	 * push 消息分类type
	 */
	//一级类别
	public static final int PUSH_TYPE_ORDER = 10000;	//订单
	/**
	 * First-level push types are multiples of 10000; the second-level order types below stay
	 * inside the 10000 range (10100 to 10400), so the first level can be found by integer division
	 * by 10000.
	 */
	public static final int PUSH_TYPE_NEWS = 20000;		//消息
	public static final int PUSH_TYPE_ACTIVE = 30000;	//活动	
	public static final int PUSH_TYPE_AD = 40000;		//广告
	public static final int PUSH_TYPE_NURSE = 50000;	//护士相关
	public static final int PUSH_TYPE_MANAGER = 60000;	//管理端操作
	
	//订单：二级类别
	public static final int PUSH_TYPE_ORDER_NEW = 10100;		//订单 新单
	/**
	 * Second-level order push types, stepping by 100 within the 10000 range.
	 */
	public static final int PUSH_TYPE_ORDER_CANCEL = 10200; 	//订单 被取消
	public static final int PUSH_TYPE_ORDER_OVERTIME = 10300;	//订单 超时
	public static final int PUSH_TYPE_ORDER_STATUS = 10400;		//订单 订单状况
	
	/**
	 * A top-level value of 1, outside the 10000-based push scheme.
	 */
	public static final int PUSH_TYPE_KICKOFF = 1;			//被踢下线
	

	/**
	 * 缓存目录
	 */
	public static final String CACHE_IMG_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()+"/axpz/n/image/";
	/**
	 * Built from external storage once, at class initialization, so a later change of storage root
	 * is not picked up; each path ends in "/" so file names can be appended directly.
	 */
	public static final String CAMERA_TEMP_FILE = Environment
			.getExternalStorageDirectory().getAbsolutePath()+"/axpz/n/temp.jpg";
	/**
	 * Image cache subfolder nested inside CACHE_IMG_PATH.
	 */
	public static final String IMAGE_CACHE = CACHE_IMG_PATH+"cache/";
	public static final String CACHE_FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()+"/axpz/n/pagecache/";
	/**
	 * Key cache file inside the page cache folder.
	 */
	public static final String CACHE_FILE_KEYCACHE = CACHE_FILE_PATH+"keycache";

	/**
	 * 标记
	 */
	public static final int MESSAGE_UPLOAD_HEADER_SUCCESSED = 10001;
	/**
	 * Upload result codes in pairs, with success odd and failure even, from 10001 to 10004.
	 */
	public static final int MESSAGE_UPLOAD_HEADER_FAILED = 10002;
	public static final int MESSAGE_UPLOAD_ALBUM_SUCCESSED = 10003;
	public static final int MESSAGE_UPLOAD_ALBUM_FAILED = 10004;

}
