/*
 * Holds the server address and every API endpoint as string constants, plus one mutable flag
 * shared across the process. Each endpoint path starts with a slash and HTTP has no trailing
 * slash, so joining them, for example HTTP + SECTIONLIST, gives one address with a single slash
 * between host and path. WEBSOCKET carries host and path but no scheme, so a ws or wss prefix must
 * be added before it can be used as a URI. The flag ispass is the only state here.
 */
package com.example.sendeducation.Utils;

/**
 * All members are static. The strings are compile-time constants, so classes that use them get the
 * values inlined and must be recompiled after an edit here.
 */
public class UrlHelp {
    //-------域名//
    public static final String HTTP = "https://api.edu-portal.example";
    //-------WebSocket//
    public static final String WEBSOCKET = "api.edu-portal.example/ws";
    //-------验证码登录//
    public static final String CODELOGIN = "/user/loginByPhoneWithApp";
    //-------微信登录//
    public static final String LOGINBYWX = "/user/loginByWx";
    //-------密码登录//
    public static final String LOGINBYPASSWORD = "/user/loginByPassword";
    //-------微信登录成功以后调用，未绑定手机号码//
    public static final String BINDOPENID = "/user/bindPhoneWithOpenId";
    //-------发送消息//
    public static final String GETMESSAGE = "/user/getMessage";
    //-------验证短信验证码//
    public static final String CHECK_MESSAGE_CODE = "/user/checkMessageCode";
    //-------绑定账户信息//
    public static final String BINDWX = "/user/bindAccountWx";
    //-------忘记密码//
    public static final String FORGET_PASSWORD = "/user/forgetPassword";
    //-------修改用户密码//
    public static final String CHANGE_USER_PASSWORD = "/user/changeUserPassword";
    //-------获取系统信息//
    public static final String GETSYSTEMINFO = "/user/getSystemInfo";
    //-------获取信息//
    public static final String GETUSERINFO = "/user/getUserInfo";
    //-------修改用户信息//
    public static final String CHANGEUSERINFO = "/user/changeUserDetailInfo";
    //-------注销账户//
    public static final String LOGOFFACCOUNT = "/user/logOffAccount";
    //-------附加手机设备信息//
    public static final String BINDDEVICE = "/user/bindPhoneDevice";
    //-------文件上传//
    public static final String UPIMAGE = "/mtem-upload/image";
    //-------APP检查版本//
    public static final String VERSION = "/app-controller/version";
    //-------更新//
    public static final String CHECKUPDATEINFO = "/update/checkUpdateInfo";
    //-------热门搜索关键字//
    public static final String HOTKEYWORD = "/api-search/hotkeyword";
    //-------最热评论用户//
    public static final String NEWESTCOMMENT = "/coursecount/newest-goode-comment";
    //-------绑定用户学习课程信息//
    public static final String SYSMSGMYCOURSE = "/sysmsg/mycourse";
    //-------删除我绑定的课程//
    public static final String SYSMSGDELMY = "/sysmsg/delmy";
    //-------APP首页轮播图//
    public static final String GETHOMEROTATIONLIST = "/home/getHomeRotationList";
    //-------课程搜索//
    public static final String COURSESEARCH = "/course/search";
    //-------搜索//
    public static final String SECTIONSEARCH = "/section/search";
    //-------课程类型//
    public static final String TAGLIST = "/course-tag/list";
    //-------App首页搜索接口//
    public static final String COURSEINDEX = "/course/index";
    //-------课程列表//
    public static final String COURSELIST = "/course/list";
    //-------免费绑定课程//
    public static final String JOINFREE = "/course/join-free";
    //-------绑定认证课程(扫码绑定课程)//
    public static final String JOINAUTH = "/course/join-auth";
    //-------绑定认证课程(添加教材绑定课程)//
    public static final String JOINAUTH2 = "/course/join-auth2";
    //-------获取课程h5信息//
    public static final String COURSEDETAIL = "/course/detail";
    //-------已绑定课程学员列表//
    public static final String STUDENT = "/course/student";
    //-------已绑定用户课程统计//
    public static final String COURINFO = "/coursecount/info";
    //-------评论分值（平均分）//
    public static final String COURSECOUNT = "/coursecount/comment";
    //-------课程评论列表//
    public static final String COMMENTLIST = "/coursecount/comment-list";
    //-------添加父评论//
    public static final String COMMENT = "/section/comment";
    //-------获取子评论列表//
    public static final String COMMENTCHILD = "/section/comment-child";
    //-------添加子评论//
    public static final String COMMENTPARENT = "/section/comment-parent";
    //-------点赞评论//
    public static final String PRAISE = "/section/praise";
    //-------课程绑定验证码//
    public static final String COURSEQCODE = "/course/verify-course-qcode";
    //-------用户绑定验证码//
    public static final String USERQCODE = "/course/verify-user-qcode";
    //-------校验二维码是否有效//
    public static final String CSSRECEIVE = "/css/receive";
    //-------判断是否有代理商//
    public static final String VPARENT = "/market-qcode/vparent";
    //扫码绑定课程
    public static final String VCHILD="/market-qcode/vchild";
    /**
     * Like VCHILD, CJOIN and PJOIN are paths under /market-qcode and are relative to HTTP in the
     * same way as the other endpoints.
     */
    public static final String CJOIN="/market-qcode/cjoin";
    public static final String PJOIN="/market-qcode/pjoin";
    /**
     * Relative path under /sysmsg, the same prefix used by SYSMSGMYCOURSE, SYSMSGDELMY and
     * SYSMSGMYLIST.
     */
    public static final String MYDELCOURSE="/sysmsg/mydelcourse";
    /**
     * Relative path under /section, the same prefix used by SECTIONSEARCH and SECTIONLIST.
     */
    public static final String SECTIONVIDEO = "/section/search-video";
    //房间加入
    public static final String CHATJOIN="/chat-room/join";
    //房间退出
    public static final String ROOMEXIT="/chat-room/exit";
    //-------获取当前用户课程并列表//
    public static final String SYSMSGMYLIST = "/sysmsg/mylist";
    //-------课程章节列表//
    public static final String SECTIONLIST = "/section/list";
    /**
     * Starts as true. Because it is public and static, it can change through setIspass or by
     * direct assignment, and both routes write the one value every caller in the process reads. As
     * a boxed Boolean it can also hold null.
     */
    public static Boolean ispass = true;

    /**
     * Returns the stored value with no default. If null was stored, assigning the result to a
     * primitive boolean unboxes it and throws NullPointerException.
     */
    public static Boolean getIspass() {
        return  ispass ;
    }
    /**
     * Overwrites the shared value without any check, so null is stored as given and the last call
     * wins. The field is neither volatile nor guarded by a lock, so a write on one thread has no
     * guaranteed visibility on another.
     */
    public static void setIspass(Boolean istrue){
         ispass=istrue;
    }

}
