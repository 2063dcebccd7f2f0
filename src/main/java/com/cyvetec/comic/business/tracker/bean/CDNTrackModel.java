package com.cyvetec.comic.business.tracker.bean;

import com.cyvetec.comic.util.GsonUtil;

import java.net.InetAddress;
import java.net.URL;

/**
 * One request's CDN and network figures, reported as the properties of CDNNetworkMonitering.
 */
public class CDNTrackModel {

    public String VisitURL;                 // 访问的 URL
    public String TargetIP;                 // 域名解析到的 IP
    public long DownloadByte;               // 下载字节数
    public long OverallPerformance;         // 总耗时(毫秒)
    public long HundredKBTimeConsuming;     // 每 100KB 耗时
    public long DownloadSpeed;              // 下载速度
    public String HttpStatus;               // HTTP 状态码
    public String UserAgent;
    public String NetType;                  // 网络类型

    public String toJSON() {
        return GsonUtil.toJson(this);
    }

    /**
     * A copy whose TargetIP is resolved again from the host of VisitURL, so the report carries
     * the address the host resolves to now; the old address stays if the lookup fails.
     */
    public static CDNTrackModel cloneAndUpdateDns(CDNTrackModel model) {
        CDNTrackModel copy = new CDNTrackModel();
        copy.VisitURL = model.VisitURL;
        copy.TargetIP = model.TargetIP;
        copy.DownloadByte = model.DownloadByte;
        copy.OverallPerformance = model.OverallPerformance;
        copy.HundredKBTimeConsuming = model.HundredKBTimeConsuming;
        copy.DownloadSpeed = model.DownloadSpeed;
        copy.HttpStatus = model.HttpStatus;
        copy.UserAgent = model.UserAgent;
        copy.NetType = model.NetType;
        try {
            copy.TargetIP = InetAddress.getByName(new URL(model.VisitURL).getHost()).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy;
    }
}
