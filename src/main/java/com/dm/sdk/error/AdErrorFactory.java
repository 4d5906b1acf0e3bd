/*
 * Turns an SDK status code into an AdError with a code and a message.
 */
package com.dm.sdk.error;

import com.dm.sdk.common.util.AdError;

public class AdErrorFactory {

    /**
     * Every path assigns a new AdError, so the result is never null.
     */
    public static AdError createError(int error_code) {
        AdError error;
        switch (error_code) {
            // 4000 is the only input whose output code differs from it: 4000 becomes 50200.
            case 4000:
                error = new AdError(50200, "服务端无广告填充");
                break;
            //sdk 4xxxx
            case 40001:
                error = new AdError(40001, "容器不可见");
                break;
            case 40002:
                error = new AdError(40002, "容器的大小不满足要求(容器的高度占比小于总屏幕的70%)");
                break;
            case 40003:
                error = new AdError(40003, "Manifest文件中Activity/Permission的声明有问题或者Permission权限未添加");
                break;
            case 40004:
                error = new AdError(40004, "初始化错误(具体的错误信息根据dm_ads筛选日志即可查看到)");
                break;
            //appkey error
            case 40101:
                error = new AdError(40101, "appKey错误");
                break;
            case 40102:
                error = new AdError(40102, "ppid无效");
                break;

            //app 5xxxx
            case 50001:
                error = new AdError(50001, "拉取广告超时");
                break;
            case 50002:
                error = new AdError(50002, "拉取广告失败");
                break;
            // Net work error
            case 50100:
                error = new AdError(50100, "网络异常");
                break;
            case 50101:
                error = new AdError(50101, "下载素材失败");
                break;

            // Unknown codes become 50000, with the original appended to the message; for example,
            // 12345 gives 50000 and a message ending in 12345.
            default:
                error = new AdError(50000, "未知错误, 详细码 : " + error_code);
                break;
        }

        return error;
    }
}
