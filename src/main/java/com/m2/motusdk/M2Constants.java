/*
 * Holds the SDK's shared constants: preference keys, account type codes, server path strings,
 * result codes, login modes, activity request codes and app package names. Because they are
 * declared in an interface, all fields are implicitly public, static and final. Classes use them
 * by name; M2AccountInfo matches GOOGLE and FB against thirdtype entries and uses REQUEST_SWITCH,
 * and M2BindActivity checks REQUEST_REGISTER.
 */
package com.m2.motusdk;

/**
 * Constants集合类
 *
 */
public interface M2Constants {
    /**
     * key值
     */
    public interface KEY {
        //是否展示过动态权限弹框的key值
        public static final String HAS_REQUEST_PERMISSION = "has_request_permission";
        //判断是否是自动登录
        public static final String OPEN_AUTO = "open_auto";
        //判断是否打开游客登录
        public static final String OPEN_GUEST = "open_guest";
        //判断是否打开Facebook登录
        public static final String OPEN_FB = "open_fb";
        //判断是否打开Google登录
        public static final String OPEN_GP = "open_gp";
        //google play的order_list
        public static final String GP_ORI_ORDER_LIST = "gp_ori_order_list" ;
    }
    /**
     * Compared with the int "type" of each thirdtype entry; M2AccountInfo acts only on GOOGLE (5)
     * and FB (12).
     */
    public interface ACCOUNT_TYPE {
        /**
         * 游客
         */
        public int GUEST = 0;
        public int M2SDK = 8;
        public int MOTU = 1;
        /**
         * 微信
         */
        public int WECHAT = 2;
        /**
         * QQ
         */
        public int QQ = 3;
        /**
         * google
         */
        public int GOOGLE = 5;
        //facebook
        public int FB = 12;
    }


    /**
     * 支付路径
     */
    public interface URL_PATH {
        /**
         * Relative paths, each beginning with a slash.
         */
        public String WX_PAY = "/wxpay/pay";
        public String ALI_PAY = "/alipay/pay";
        public String GP_PAY = "/google/pay";
    }
    //登录成功
    public String LOGIN_SUCCESS = "0";
    /**
     * The login, RESULT and Bind codes share the same strings: "0" for success, "-1" for failure
     * and "1" for cancel.
     */
    public String LOGIN_FAIL = "-1";
    public String LOGIN_CANCEL = "1";
    public interface RESULT {
        public String OK = "0";
        public String FAIL = "-1";
        public String CANCEL = "1";
    }
    public String WX_PAY = "wxpay";
    public String ALI_PAY = "alipay";
    public String Bind_SUCCESS = "0";
    public String Bind_FAIL = "-1";
    //登录
    public String LOGIN = "/login";
    // 手机登录的获取验证码的  页面跳转值
    public int GET_CODE_PHONE_LOGIN = 1;

    //注册接口
    public String REGISTER = "/register";
    //获取验证码
    public String GET_CODE = "/getcode";
    //新登陆
    public String NEW_LOGIN = "/newlogin";
    //新绑定
    public String NEW_BIND = "/newbind";
    //获取绑定信息
    public String GET_BIND_INFO = "/getbindinfo";
    //绑定账号
    public String BIND_ACCOUNT = "/bindaccount";
    //绑定手机
    public String BIND_PHONE = "/bindphone";
    //解绑手机
    public String UNBIND_PHONE = "/unbindphone";
    //修改密码
    public String CHANGE_PWD = "/changepwd";
    //校验是否绑定过手机
    public String CHECK_BIND = "/checkbindphone";
    //游戏配置接口
    public String GET_GAME_CONFIG = "/getgameconfig";

    //账号登录
    public int LOGIN_ACCOUNT = 1;
    //手机登录
    public int LOGIN_PHONE = 2;
    //游客登录
    public int LOGIN_GUEST = 3;
    //第三方登录 包括：Facebook\Google
    public int LOGIN_THIRD = 4;
    /**
     * Request codes for activity results. They must stay distinct, because onActivityResult tells
     * flows apart only by these values.
     */
    public int REQUEST_REGISTER = 1028;
    public int REQUEST_LOGIN = 1029;
    public int REQUEST_SHARE = 1030;
    public int REQUEST_SWITCH = 1031;
    public int REQUEST_WRITE_PERMISSIONS = 1032;
    //权限申请的 请求值
    public int REQUEST_M2_PERMISSIONS = 1701;
    //选择微信或者支付宝支付
    public int REQUEST_CHOOSE_PAY_WAY = 1702;
    /**
     * Android package names of other apps.
     */
    public String PN_FACEBOOK = "com.facebook.katana";
    public String PN_TWITTER = "com.twitter.android";
    public String PN_INSTAGRAM = "com.instagram.android";
}
