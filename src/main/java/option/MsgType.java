/*
 * Holds integer codes that tag handler messages and activity results. Each group of constants is
 * read by its own handler or result callback, and numbers repeat across groups, so a code only has
 * meaning next to the group that sent it. For login, registration and password reset, the request
 * code and the result code have the same value.
 */
package option;

/**
 * Msg类型标识
 */
public class MsgType {

    //Service升级Msg标识
    public static final int  UPDATE_GETINFO_SUCCESS=0;
    public static final int  UPDATE_GETINFO_FAIL=1;
    public static final int  UPDATE_GETINFO_ERROR=2;
    /**
     * Download codes continue after the info codes, so all six update outcomes in this group have
     * different values from 0 to 5.
     */
    public static final int  UPDATE_DOWN_SUCCESS=3;
    public static final int  UPDATE_DOWN_FAIL=4;
    public static final int  UPDATE_DOWN_ERROR=5;
    //加载新闻日期
    public static final int DETAIL_GETDATE_SUCCESS = 0;
    public static final int DETAIL_GETDATE_FAIL = 1;
    //获取详情页评论信息
    public static final int DETAIL_GETCOMM_SUCCESS = 3;
    /**
     * Here the fail code, 2, is lower than the success code, 3, unlike the other success and fail
     * pairs.
     */
    public static final int DETAIL_GETCOMM_FAIL = 2;
    //发表文章评论
    public static final int DETAIL_DOCOMM_SUCCESS = 4;
    public static final int DETAIL_DOCOMM_FAIL = 5;
    //加载较多日期
    public static final int NEWS_MORE_SUCCESS = 5;
    public static final int NEWS_MORE_FAIL = 6;
    //获取评论更多信息
    public static final int COMMENT_INIT_SUCCESS = 1;
    public static final int COMMENT_INIT_FAIL = 2;
    public static final int COMMENT_MORE_SUCCESS = 3;
    public static final int COMMENT_MORE_FAIL = 4;
    //登录注册Msg标识
    public static final int  LOGIN_LOGIN=1;
    /**
     * This shares the value 1 with LOGIN_LOGIN and RESET_PWD, so only the handler that receives it
     * can tell them apart.
     */
    public static final int  REGIST_VCODE=1;
    public static final int  REGIST_REGIST=2;
    public static final int RESET_PWD = 1;
    //首页获取更多页面信息
    public static final int INDEX_BANNER_SUCCESS = 6;
    public static final int INDEX_BANNER_FAIL = 7;
    //新闻页面Msg标识
    public static final int  NEWS_SET_Visible=0;
    public static final int  NEWS_BANNER_SUCCESS=1;
    public static final int  NEWS_BANNER_FAIL=2;
    public static final int  NEWS_LIST_SUCCESS=3;
    public static final int  NEWS_LIST_FAIL=4;
    //天气请求Msg标识
    public static final int MAIN_WEATHER_SUCCESS = 0;
    public static final int MAIN_WEATHER_FAIL = 1;
    //用户信息返回Handle标识
    public static final int USERINFO_SET_SUCCESS = 1;
    public static final int USERINFO_SET_FAIL = 2;
    //activity startActivityForResult 请求码
    public static final int REQUEST_CODE_LOGIN = 100;
    /** activity returnResultIntent 返回码 */
    public static final int RESULT_CODE_LOGIN = 100;

    public static final int REQUEST_CODE_REGIST = 200;
    public static final int RESULT_CODE_REGIST = 200;

    public static final int REQUEST_CODE_FINDPWD = 300;
    public static final int RESULT_CODE_FINDPWD = 300;

    /**
     * Logout has only a result code, with the value 400.
     */
    public static final int RESULT_CODE_LOGINOUT = 400;

    /**
     * This reuses 100, the login request code, and its result code is 200, not equal to the
     * request code.
     */
    public static final int REQUEST_CODE_UPLOAD_HEAD_IMG = 100;
    public static final int RESULT_CODE_UPLOAD_HEAD_IMG = 200;
}
