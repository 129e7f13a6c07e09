// Stand-in for the common library's AppPublicUtil: the app id sent as appType.
package cn.idcby.commonlibrary.utils;

public class AppPublicUtil {
    public static final String AppId = "1";
}
