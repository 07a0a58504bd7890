// Stand-in for the Baidu map SDK (a renderer on Baidu's servers, not rebuilt here): only the
// members that the app calls, over a small table of real places.
package com.baidu.mapapi.search.core;

import java.util.Arrays;
import java.util.List;

/**
 * The places that the map knows, real ones; each city of the server's province list comes first
 * under its own name, at its centre.
 */
public class Places {

    public static final List<PoiInfo> ALL = Arrays.asList(
            new PoiInfo("广州市", "广东省广州市越秀区府前路1号", "广州市", 23.1291, 113.2644),
            new PoiInfo("广州塔", "广州市海珠区阅江西路222号", "广州市", 23.1064, 113.3245),
            new PoiInfo("广州南站", "广州市番禺区石壁街道南站北路", "广州市", 22.9886, 113.2690),
            new PoiInfo("深圳市", "广东省深圳市福田区福中三路", "深圳市", 22.5431, 114.0579),
            new PoiInfo("深圳北站", "深圳市龙华区民治街道致远中路", "深圳市", 22.6093, 114.0290),
            new PoiInfo("世界之窗", "深圳市南山区深南大道9037号", "深圳市", 22.5362, 113.9736),
            new PoiInfo("杭州市", "浙江省杭州市上城区解放东路18号", "杭州市", 30.2741, 120.1551),
            new PoiInfo("西湖", "杭州市西湖区龙井路1号", "杭州市", 30.2433, 120.1500),
            new PoiInfo("杭州东站", "杭州市上城区天城路1号", "杭州市", 30.2906, 120.2127),
            new PoiInfo("上海市", "上海市黄浦区人民大道200号", "上海市", 31.2304, 121.4737),
            new PoiInfo("外滩", "上海市黄浦区中山东一路", "上海市", 31.2400, 121.4900),
            new PoiInfo("上海虹桥站", "上海市闵行区申贵路1500号", "上海市", 31.1945, 121.3200));
}
