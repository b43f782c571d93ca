package cn.peltevan.gulu.gquan.util;

public class AtUtil {
    /** 存储的 <at id="ID">NAME</at> 显示为 @NAME */
    public static String toAtString(String content) {
        return content.replaceAll("<at id=\"[^\"]*\">(.*?)</at>", "@$1");
    }
}
