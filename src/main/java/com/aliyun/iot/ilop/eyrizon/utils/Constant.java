/*
 * Holds app-wide constants in nested holders. These cover Android request codes, an intent extra
 * key, file name parts, server endpoint URLs built from one base URL, SharedPreferences keys,
 * language tags and device command names. Callers read them statically, for example
 * Constant.Url.toLogin. No holder has state or methods.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

public class Constant {
    //跳转到二维码扫描界面
    public final static int REQ_QR_CODE = 11002;
    /**
     * The request codes have distinct values, so a result or permission callback can tell which
     * request it answers by comparing the returned code.
     */
    public final static int REQ_PERM_CAMERA = 11003;
    public final static int REQ_PERM_EXTERNAL_STORAGE = 11004;

    /**
     * The code that puts the scan result into an Intent and the code that reads it back must both
     * use this same key.
     */
    public final static String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";

    /**
     * These are plain name strings for files or folders. They are only used as text by whatever
     * builds a path from them.
     */
    public static final String SDK_FILE_NAME = "Monitor";
    public static final String SDK_FILE_NAME_VIDEO = "VIDEO";
    public static final String SDK_FILE_NAME_IMG = "IMG";
    public static final String SDK_FILE_NAME_EQ_SNAPSHOT_FRAME = "EQ_FRAME";

    /**
     * Although this is a non-static inner class, its static final String fields are compile-time
     * constants. Java allows those in inner classes, and they are reached without any instance.
     */
    public class Url {

        /**
         * Every endpoint below is this base plus a path. Because the results are compile-time
         * constants, the compiler inlines them into calling classes, so changing the base needs
         * those callers recompiled.
         */
        public static final String BASE_URL_NEW = "https://iot.service.example/";

        //获取IdentityId
        public static final String getIdentityId = BASE_URL_NEW + "provider/app/user/inner/getByPhoneAndMail";

        //获取验证码
        public static final String getSendCode = BASE_URL_NEW + "provider/sms/util/inner/sendSms";

        /**
         * This is the mail counterpart of getSendCode. The paths differ only in the last segment,
         * sendMail versus sendSms.
         */
        public static final String getSendMailCode = BASE_URL_NEW + "provider/sms/util/inner/sendMail";

        //注册
        public static final String toRegister = BASE_URL_NEW + "provider/app/user/inner/register";

        //登录
        public static final String toLogin = BASE_URL_NEW + "provider/app/user/inner/login";

        //找回密码
        public static final String retrievePwd = BASE_URL_NEW + "provider/app/user/inner/retrievePwd";

        //获取用户IdentityId
        public static final String getUserIdentityId = BASE_URL_NEW + "provider/app/user/inner/getByMuserId";

        //获取用户信息
        public static final String getById = BASE_URL_NEW + "provider/app/user/inner/getById";

        //更新账户信息
        public static final String updateById = BASE_URL_NEW + "provider/app/user/inner/updateById";

        //获取账户详情
        public static final String getAccoundInfo = BASE_URL_NEW + "provider/app/user/inner/getByIdentityId";

        //更新用户手机或者邮箱
        public static final String setUpdatePhoneOrEmail = BASE_URL_NEW + "provider/app/user/inner/updatePhoneAndMail";

        //注销登录
        public static final String UnReGister = BASE_URL_NEW + "provider/app/user/inner/unRegister";

        //反馈
        public static final String FeekBack = BASE_URL_NEW + "provider/email/feedback/inner/add";

        //FAQ
        public static final String faqList = BASE_URL_NEW + "provider/faq/notice/inner/index";

        //Product manual
        public static final String productManual = BASE_URL_NEW + "provider/faq/notice/inner/productManual";

        //guide video
        public static final String guideVideo = BASE_URL_NEW + "provider/faq/notice/inner/guideVideo";

        //获取vip列表
        public static final String VIP_LIST = BASE_URL_NEW + "provider/vip/data/inner/list";
        //    getMusicList
        public static final String URL_getMusicList = BASE_URL_NEW + "provider/music/data/inner/getList";

        //获取vip到期时间
        public static final String setVIPOpentime = BASE_URL_NEW + "provider/cloud/storage/inner/getLiberalData";

        //检验vip用户
        public static final String GetVerifyToken = BASE_URL_NEW + "provider/equipment/data/inner/verifyToken";

        //读取订单列表
        public static final String GetOrderList = BASE_URL_NEW + "provider/equipment/order/inner/getOrderList";

        //申请支付
        public static final String ZFB_payment = BASE_URL_NEW + "provider/pay/payment/inner/membership";
        /**
         * This path sits beside ZFB_payment under the same pay/payment prefix. It differs only in
         * its final segment.
         */
        public static final String ZFB_paycall = BASE_URL_NEW + "provider/pay/payment/inner/callBacke";
        //反馈图片上传
        public static final String FeekBackImage = BASE_URL_NEW + "provider/email/feedback/inner/upload";

        //中文用户协议 en  yongh  chinese
        public static final String URL_yonghuxieyi_ch = BASE_URL_NEW + "provider/privacy/index";

        /**
         * This is the English user agreement URL. Its path does not follow the pattern of its
         * Chinese partner, so each language's address must be edited on its own.
         */
        public static final String URL_yonghuxieyi_en = BASE_URL_NEW + "provider/privacy/yuncunchu";

        //中文隐私条款   en  yinsi  chinese
        public static final String URL_yinsi_ch = BASE_URL_NEW + "provider/privacy/yinsi";

        /**
         * This is the English privacy URL. Like the agreement pair above, its path shares no
         * suffix pattern with URL_yinsi_ch.
         */
        public static final String URL_yinsi_en = BASE_URL_NEW + "provider/privacy/cloud/storage/services";

        //中文cloud  storage  en
        public static final String URL_CloudStorage_CH = BASE_URL_NEW + "provider/privacy/cloud/storage";
        /**
         * This differs from URL_CloudStorage_CH only by the trailing /en segment.
         */
        public static final String URL_CloudStorage_EN = BASE_URL_NEW+ "provider/privacy/cloud/storage/en";
    }

    //SharedPreferences标签
    public class SharedKey {

        /**
         * SharedPreferences finds stored entries by these exact strings. Renaming a value makes
         * data saved under the old key unreachable on installed apps.
         */
        public static final String ISLOGIN = "isLogin";
        public static final String ACCESSTOKEN = "accessToken";
        public static final String USETID = "userId";
        public static final String ALIYUN_IDENTITY = "ALiYunIdentity";
        public static final String REGIONID = "regionId";

        //userName,password
        public static final String USERNAME = "username";

        //用户信息实体类
        public static final String MINEUSERINFOBEAN = "mineUserInfoBean";

        //app默认语言
        public static final String Language_APP_DEF = "Language_APP_DEF";

    }


    /**
     * 语言标签
     */
    public class Language {
        //默认跟随系统
        public static final String SYS = "Language_SYS";
        //中文
        public static final String CHINESE = "Language_CHINESE";
        //英文
        public static final String ENGLISH = "Language_ENGLISH";
    }

    /**
     * EQ 命令
     */
    public class EqCMD {
        /**
         * Each value is a case-sensitive command name. Editing its spelling changes the exact text
         * used wherever the constant is passed.
         */
        public static final String EQ_CMD_FlowProtection = "FlowProtection";//流量保护
        public static final String EQ_CMD_WdrSupport = "WdrSupport";// 逆光补偿
        public static final String EQ_CMD_LowLightFullColor = "LowLightFullColor";//设备夜视模式
        public static final String EQ_CMD_DeviceName = "DeviceName";//设置设备名称
        public static final String EQ_CMD_GetDeviceName = "GetDeviceName";//获取设备名称
        public static final String EQ_CMD_DeviceTimeZone = "DeviceTimeZone";//设置设备时区
        public static final String EQ_CMD_LightOn = "LightOn";//设置灯光开关
        public static final String EQ_CMD_ImageCorrect = "ImageCorrect";// 图像矫正开关
        public static final String EQ_CMD_GetImageCorrect = "GetImageCorrect";//获取图像校正开关状态
        public static final String EQ_CMD_TimeDisplay = "TimeDisplay";//设置画面显示时间
        public static final String EQ_CMD_GetTimeDisplay = "GetTimeDisplay";//获取画面显示时间状态
        public static final String EQ_CMD_Reboot = "Reboot";//设备重启
        public static final String EQ_CMD_SdcardFormat = "SdcardFormat";//格式化SD卡
        public static final String EQ_CMD_GetSdcardInfo = "GetSdcardInfo";//获取SD卡信息
        public static final String EQ_CMD_DeviceAlarm = "DeviceAlarm";//移动侦测，音频侦测
        public static final String EQ_CMD_AlarmSwitch = "AlarmSwitch";//App推送开关
        public static final String EQ_CMD_LaserSwitch = "LaserSwitch";//激光开关
        public static final String EQ_CMD_StatusLightSwitch = "StatusLightSwitch";//指示灯开关
        public static final String EQ_CMD_IpcVersion = "IpcVersion";//Ipc版本号
        /**
         * Unlike the other names, this value starts with a lower-case letter. Keep it exactly as
         * written.
         */
        public static final String EQ_CMD_productKey = "productKey";
        public static final String EQ_CMD_ = "";
    }
}
