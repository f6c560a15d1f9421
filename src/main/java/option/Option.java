package option;

/**
 * 常亮配置
 */
public class Option {
    /**服务器地址*/
    public static final String SERVER_URL="http://203.0.113.10:8033/m/";
    /**APP下载地址*/
    public static final String APP_DOWN="http://203.0.113.10:8033/m/about/";
    /**APP分享地址*/
    public static final String SHARE_LINK="http://203.0.113.10:8033/m/about/";
    /** APP分享图标*/
    public static final String SHARE_IMG="https://mmbiz.qlogo.cn/mmbiz/o9Qm0jvsmoIC16bsJwibYoeAEDly7S4CMyx8eZQ9K3O9rFwwxXVfFmVH0d9lt1D8JcxsEW4rGndLjQK265yhxWQ/0";
    //APP更新连接
    public static final String UPDATA_URL="http://203.0.113.10:8033/m/?act=update";
}
