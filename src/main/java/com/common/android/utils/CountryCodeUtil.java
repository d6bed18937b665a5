/*
 * Defines one public static field per two-letter region code, each holding the code its name
 * spells after the underscore, with the region's Chinese name as its doc comment. It also reads
 * the country of the device's first system locale through getCode(). Callers can compare the
 * string getCode() returns against these fields. For example, a device set to Simplified Chinese
 * in mainland China yields "CN", which equals _CN. The class keeps no state beyond these
 * constants, and getCode() reads the configuration again on every call.
 */
package com.common.android.utils;

import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * 国家地区代码
 */
public class CountryCodeUtil {
    /**
     * 安道尔
     */
    public static String _AD = "AD";
    /**
     * 阿联酋
     */
    public static String _AE = "AE";
    /**
     * 阿富汗
     */
    public static String _AF = "AF";
    /**
     * 安提瓜和巴布达
     */
    public static String _AG = "AG";
    /**
     * 安圭拉
     */
    public static String _AI = "AI";
    /**
     * 阿尔巴尼亚
     */
    public static String _AL = "AL";
    /**
     * 亚美尼亚
     */
    public static String _AM = "AM";
    /**
     * 安哥拉
     */
    public static String _AO = "AO";
    /**
     * 南极洲
     */
    public static String _AQ = "AQ";
    /**
     * 阿根廷
     */
    public static String _AR = "AR";
    /**
     * 美属萨摩亚
     */
    public static String _AS = "AS";
    /**
     * 奥地利
     */
    public static String _AT = "AT";
    /**
     * 澳大利亚
     */
    public static String _AU = "AU";
    /**
     * 阿鲁巴岛
     */
    public static String _AW = "AW";
    /**
     * 奥兰群岛
     */
    public static String _AX = "AX";
    /**
     * 阿塞拜疆
     */
    public static String _AZ = "AZ";
    /**
     * 波斯尼亚和黑塞哥维那
     */
    public static String _BA = "BA";
    /**
     * 巴巴多斯
     */
    public static String _BB = "BB";
    /**
     * 孟加拉国
     */
    public static String _BD = "BD";
    /**
     * 比利时
     */
    public static String _BE = "BE";
    /**
     * 布基纳法索
     */
    public static String _BF = "BF";
    /**
     * 保加利亚
     */
    public static String _BG = "BG";
    /**
     * 巴林
     */
    public static String _BH = "BH";
    /**
     * 布隆迪
     */
    public static String _BI = "BI";
    /**
     * 贝宁
     */
    public static String _BJ = "BJ";
    /**
     * 圣巴泰勒米岛
     */
    public static String _BL = "BL";
    /**
     * 百慕大
     */
    public static String _BM = "BM";
    /**
     * 文莱
     */
    public static String _BN = "BN";
    /**
     * 玻利维亚
     */
    public static String _BO = "BO";
    /**
     * 荷兰加勒比区
     */
    public static String _BQ = "BQ";
    /**
     * 巴西
     */
    public static String _BR = "BR";
    /**
     * 巴哈马
     */
    public static String _BS = "BS";
    /**
     * 不丹
     */
    public static String _BT = "BT";
    /**
     * 布韦群岛
     */
    public static String _BV = "BV";
    /**
     * 博茨瓦纳
     */
    public static String _BW = "BW";
    /**
     * 白俄罗斯
     */
    public static String _BY = "BY";
    /**
     * 伯利兹
     */
    public static String _BZ = "BZ";
    /**
     * 加拿大
     */
    public static String _CA = "CA";
    /**
     * 可可斯（基林）群岛
     */
    public static String _CC = "CC";
    /**
     * 刚果（金）
     */
    public static String _CD = "CD";
    /**
     * 中非
     */
    public static String _CF = "CF";
    /**
     * 刚果（布）
     */
    public static String _CG = "CG";
    /**
     * 瑞士
     */
    public static String _CH = "CH";
    /**
     * 科特迪瓦
     */
    public static String _CI = "CI";
    /**
     * 库克群岛
     */
    public static String _CK = "CK";
    /**
     * 智利
     */
    public static String _CL = "CL";
    /**
     * 喀麦隆
     */
    public static String _CM = "CM";
    /**
     * 中国
     */
    public static String _CN = "CN";
    /**
     * 哥伦比亚
     */
    public static String _CO = "CO";
    /**
     * 哥斯达黎加
     */
    public static String _CR = "CR";
    /**
     * 古巴
     */
    public static String _CU = "CU";
    /**
     * 佛得角
     */
    public static String _CV = "CV";
    /**
     * 库拉索
     */
    public static String _CW = "CW";
    /**
     * 圣诞岛
     */
    public static String _CX = "CX";
    /**
     * 塞浦路斯
     */
    public static String _CY = "CY";
    /**
     * 捷克
     */
    public static String _CZ = "CZ";
    /**
     * 德国
     */
    public static String _DE = "DE";
    /**
     * 吉布提
     */
    public static String _DJ = "DJ";
    /**
     * 丹麦
     */
    public static String _DK = "DK";
    /**
     * 多米尼克
     */
    public static String _DM = "DM";
    /**
     * 多米尼加共和国
     */
    public static String _DO = "DO";
    /**
     * 阿尔及利亚
     */
    public static String _DZ = "DZ";
    /**
     * 厄瓜多尔
     */
    public static String _EC = "EC";
    /**
     * 爱沙尼亚
     */
    public static String _EE = "EE";
    /**
     * 埃及
     */
    public static String _EG = "EG";
    /**
     * 西撒哈拉
     */
    public static String _EH = "EH";
    /**
     * 厄立特里亚
     */
    public static String _ER = "ER";
    /**
     * 西班牙
     */
    public static String _ES = "ES";
    /**
     * 埃塞俄比亚
     */
    public static String _ET = "ET";
    /**
     * 芬兰
     */
    public static String _FI = "FI";
    /**
     * 斐济
     */
    public static String _FJ = "FJ";
    /**
     * 福克兰群岛（马尔维纳斯）
     */
    public static String _FK = "FK";
    /**
     * 密克罗尼西亚（联邦）
     */
    public static String _FM = "FM";
    /**
     * 法罗群岛
     */
    public static String _FO = "FO";
    /**
     * 法国
     */
    public static String _FR = "FR";
    /**
     * 加蓬
     */
    public static String _GA = "GA";
    /**
     * 英国
     */
    public static String _GB = "GB";
    /**
     * 格林纳达
     */
    public static String _GD = "GD";
    /**
     * 格鲁吉亚
     */
    public static String _GE = "GE";
    /**
     * 法属圭亚那
     */
    public static String _GF = "GF";
    /**
     * 根西岛
     */
    public static String _GG = "GG";
    /**
     * 加纳
     */
    public static String _GH = "GH";
    /**
     * 直布罗陀
     */
    public static String _GI = "GI";
    /**
     * 格陵兰
     */
    public static String _GL = "GL";
    /**
     * 冈比亚
     */
    public static String _GM = "GM";
    /**
     * 几内亚
     */
    public static String _GN = "GN";
    /**
     * 瓜德罗普
     */
    public static String _GP = "GP";
    /**
     * 赤道几内亚
     */
    public static String _GQ = "GQ";
    /**
     * 希腊
     */
    public static String _GR = "GR";
    /**
     * 南乔治亚岛和南桑德韦奇群岛
     */
    public static String _GS = "GS";
    /**
     * 危地马拉
     */
    public static String _GT = "GT";
    /**
     * 关岛
     */
    public static String _GU = "GU";
    /**
     * 几内亚比绍
     */
    public static String _GW = "GW";
    /**
     * 圭亚那
     */
    public static String _GY = "GY";
    /**
     * 中国香港
     */
    public static String _HK = "HK";
    /**
     * 赫德岛和麦克唐纳群岛
     */
    public static String _HM = "HM";
    /**
     * 洪都拉斯
     */
    public static String _HN = "HN";
    /**
     * 克罗地亚
     */
    public static String _HR = "HR";
    /**
     * 海地
     */
    public static String _HT = "HT";
    /**
     * 匈牙利
     */
    public static String _HU = "HU";
    /**
     * 印尼
     */
    public static String _ID = "ID";
    /**
     * 爱尔兰
     */
    public static String _IE = "IE";
    /**
     * 以色列
     */
    public static String _IL = "IL";
    /**
     * 马恩岛
     */
    public static String _IM = "IM";
    /**
     * 印度
     */
    public static String _IN = "IN";
    /**
     * 英属印度洋领地
     */
    public static String _IO = "IO";
    /**
     * 伊拉克
     */
    public static String _IQ = "IQ";
    /**
     * 伊朗
     */
    public static String _IR = "IR";
    /**
     * 冰岛
     */
    public static String _IS = "IS";
    /**
     * 意大利
     */
    public static String _IT = "IT";
    /**
     * 泽西岛
     */
    public static String _JE = "JE";
    /**
     * 牙买加
     */
    public static String _JM = "JM";
    /**
     * 约旦
     */
    public static String _JO = "JO";
    /**
     * 日本
     */
    public static String _JP = "JP";
    /**
     * 肯尼亚
     */
    public static String _KE = "KE";
    /**
     * 吉尔吉斯
     */
    public static String _KG = "KG";
    /**
     * 柬埔寨
     */
    public static String _KH = "KH";
    /**
     * 基里巴斯
     */
    public static String _KI = "KI";
    /**
     * 科摩罗
     */
    public static String _KM = "KM";
    /**
     * 圣基茨和尼维斯
     */
    public static String _KN = "KN";
    /**
     * 朝鲜
     */
    public static String _KP = "KP";
    /**
     * 韩国
     */
    public static String _KR = "KR";
    /**
     * 科威特
     */
    public static String _KW = "KW";
    /**
     * 开曼群岛
     */
    public static String _KY = "KY";
    /**
     * 哈萨克斯坦
     */
    public static String _KZ = "KZ";
    /**
     * 老挝
     */
    public static String _LA = "LA";
    /**
     * 黎巴嫩
     */
    public static String _LB = "LB";
    /**
     * 圣卢西亚
     */
    public static String _LC = "LC";
    /**
     * 列支敦士登
     */
    public static String _LI = "LI";
    /**
     * 斯里兰卡
     */
    public static String _LK = "LK";
    /**
     * 利比里亚
     */
    public static String _LR = "LR";
    /**
     * 莱索托
     */
    public static String _LS = "LS";
    /**
     * 立陶宛
     */
    public static String _LT = "LT";
    /**
     * 卢森堡
     */
    public static String _LU = "LU";
    /**
     * 拉脱维亚
     */
    public static String _LV = "LV";
    /**
     * 利比亚
     */
    public static String _LY = "LY";
    /**
     * 摩洛哥
     */
    public static String _MA = "MA";
    /**
     * 摩纳哥
     */
    public static String _MC = "MC";
    /**
     * 摩尔多瓦
     */
    public static String _MD = "MD";
    /**
     * 黑山
     */
    public static String _ME = "ME";
    /**
     * 法属圣马丁
     */
    public static String _MF = "MF";
    /**
     * 马达加斯加
     */
    public static String _MG = "MG";
    /**
     * 马绍尔群岛
     */
    public static String _MH = "MH";
    /**
     * 马其顿
     */
    public static String _MK = "MK";
    /**
     * 马里
     */
    public static String _ML = "ML";
    /**
     * 缅甸（仰光）
     */
    public static String _MM = "MM";
    /**
     * 蒙古
     */
    public static String _MN = "MN";
    /**
     * 中国澳门
     */
    public static String _MO = "MO";
    /**
     * 北马里亚纳群岛
     */
    public static String _MP = "MP";
    /**
     * 马提尼克
     */
    public static String _MQ = "MQ";
    /**
     * 毛里塔尼亚
     */
    public static String _MR = "MR";
    /**
     * 蒙特塞拉特
     */
    public static String _MS = "MS";
    /**
     * 马耳他
     */
    public static String _MT = "MT";
    /**
     * 毛里求斯
     */
    public static String _MU = "MU";
    /**
     * 马尔代夫
     */
    public static String _MV = "MV";
    /**
     * 马拉维
     */
    public static String _MW = "MW";
    /**
     * 墨西哥
     */
    public static String _MX = "MX";
    /**
     * 马来西亚
     */
    public static String _MY = "MY";
    /**
     * 莫桑比克
     */
    public static String _MZ = "MZ";
    /**
     * 纳米比亚
     */
    public static String _NA = "NA";
    /**
     * 新喀里多尼亚
     */
    public static String _NC = "NC";
    /**
     * 尼日尔
     */
    public static String _NE = "NE";
    /**
     * 诺福克岛
     */
    public static String _NF = "NF";
    /**
     * 尼日利亚
     */
    public static String _NG = "NG";
    /**
     * 尼加拉瓜
     */
    public static String _NI = "NI";
    /**
     * 荷兰
     */
    public static String _NL = "NL";
    /**
     * 挪威
     */
    public static String _NO = "NO";
    /**
     * 尼泊尔
     */
    public static String _NP = "NP";
    /**
     * 瑙鲁
     */
    public static String _NR = "NR";
    /**
     * 纽埃
     */
    public static String _NU = "NU";
    /**
     * 新西兰
     */
    public static String _NZ = "NZ";
    /**
     * 阿曼
     */
    public static String _OM = "OM";
    /**
     * 巴拿马
     */
    public static String _PA = "PA";
    /**
     * 秘鲁
     */
    public static String _PE = "PE";
    /**
     * 法属波利尼西亚
     */
    public static String _PF = "PF";
    /**
     * 巴布亚新几内亚
     */
    public static String _PG = "PG";
    /**
     * 菲律宾
     */
    public static String _PH = "PH";
    /**
     * 巴基斯坦
     */
    public static String _PK = "PK";
    /**
     * 波兰
     */
    public static String _PL = "PL";
    /**
     * 圣皮埃尔和密克隆
     */
    public static String _PM = "PM";
    /**
     * 皮特凯恩群岛
     */
    public static String _PN = "PN";
    /**
     * 波多黎各
     */
    public static String _PR = "PR";
    /**
     * 巴勒斯坦
     */
    public static String _PS = "PS";
    /**
     * 葡萄牙
     */
    public static String _PT = "PT";
    /**
     * 帕劳群岛
     */
    public static String _PW = "PW";
    /**
     * 巴拉圭
     */
    public static String _PY = "PY";
    /**
     * 卡塔尔
     */
    public static String _QA = "QA";
    /**
     * 留尼汪岛
     */
    public static String _RE = "RE";
    /**
     * 罗马尼亚
     */
    public static String _RO = "RO";
    /**
     * 塞尔维亚
     */
    public static String _RS = "RS";
    /**
     * 俄罗斯
     */
    public static String _RU = "RU";
    /**
     * 卢旺达
     */
    public static String _RW = "RW";
    /**
     * 沙特阿拉伯
     */
    public static String _SA = "SA";
    /**
     * 所罗门群岛
     */
    public static String _SB = "SB";
    /**
     * 塞舌尔
     */
    public static String _SC = "SC";
    /**
     * 苏丹
     */
    public static String _SD = "SD";
    /**
     * 瑞典
     */
    public static String _SE = "SE";
    /**
     * 新加坡
     */
    public static String _SG = "SG";
    /**
     * 圣赫勒拿
     */
    public static String _SH = "SH";
    /**
     * 斯洛文尼亚
     */
    public static String _SI = "SI";
    /**
     * 斯瓦尔巴群岛
     */
    public static String _SJ = "SJ";
    /**
     * 斯洛伐克
     */
    public static String _SK = "SK";
    /**
     * 塞拉利昂
     */
    public static String _SL = "SL";
    /**
     * 圣马力诺
     */
    public static String _SM = "SM";
    /**
     * 塞内加尔
     */
    public static String _SN = "SN";
    /**
     * 索马里
     */
    public static String _SO = "SO";
    /**
     * 苏里南
     */
    public static String _SR = "SR";
    /**
     * 南苏丹
     */
    public static String _SS = "SS";
    /**
     * 圣多美和普林西比
     */
    public static String _ST = "ST";
    /**
     * 萨尔瓦多
     */
    public static String _SV = "SV";
    /**
     * 荷属圣马丁
     */
    public static String _SX = "SX";
    /**
     * 叙利亚
     */
    public static String _SY = "SY";
    /**
     * 斯威士兰
     */
    public static String _SZ = "SZ";
    /**
     * 特克斯和凯科斯群岛
     */
    public static String _TC = "TC";
    /**
     * 乍得
     */
    public static String _TD = "TD";
    /**
     * 法属南部和南极领地
     */
    public static String _TF = "TF";
    /**
     * 多哥
     */
    public static String _TG = "TG";
    /**
     * 泰国
     */
    public static String _TH = "TH";
    /**
     * 塔吉克斯坦
     */
    public static String _TJ = "TJ";
    /**
     * 托克劳
     */
    public static String _TK = "TK";
    /**
     * 东帝汶
     */
    public static String _TL = "TL";
    /**
     * 土库曼斯坦
     */
    public static String _TM = "TM";
    /**
     * 突尼斯
     */
    public static String _TN = "TN";
    /**
     * 汤加
     */
    public static String _TO = "TO";
    /**
     * 土耳其
     */
    public static String _TR = "TR";
    /**
     * 特立尼达和多巴哥
     */
    public static String _TT = "TT";
    /**
     * 图瓦卢
     */
    public static String _TV = "TV";
    /**
     * 台湾
     */
    public static String _TW = "TW";
    /**
     * 坦桑尼亚
     */
    public static String _TZ = "TZ";
    /**
     * 乌克兰
     */
    public static String _UA = "UA";
    /**
     * 乌干达
     */
    public static String _UG = "UG";
    /**
     * 美国本土外小岛屿
     */
    public static String _UM = "UM";
    /**
     * 美国
     */
    public static String _US = "US";
    /**
     * 乌拉圭
     */
    public static String _UY = "UY";
    /**
     * 乌兹别克斯坦
     */
    public static String _UZ = "UZ";
    /**
     * 梵蒂冈
     */
    public static String _VA = "VA";
    /**
     * 圣文森特和格林纳丁斯
     */
    public static String _VC = "VC";
    /**
     * 委内瑞拉
     */
    public static String _VE = "VE";
    /**
     * 英属维尔京群岛
     */
    public static String _VG = "VG";
    /**
     * 美属维尔京群岛
     */
    public static String _VI = "VI";
    /**
     * 越南
     */
    public static String _VN = "VN";
    /**
     * 瓦努阿图
     */
    public static String _VU = "VU";
    /**
     * 瓦利斯和富图纳群岛
     */
    public static String _WF = "WF";
    /**
     * 萨摩亚群岛
     */
    public static String _WS = "WS";
    /**
     * 也门
     */
    public static String _YE = "YE";
    /**
     * 马约特岛
     */
    public static String _YT = "YT";
    /**
     * 南非
     */
    public static String _ZA = "ZA";
    /**
     * 赞比亚
     */
    public static String _ZM = "ZM";
    /**
     * 津巴布韦
     */
    public static String _ZW = "ZW";

    /**
     * 获取国家代码
     */
    public static String getCode() {
        // Resources.getSystem() reads the system-wide configuration rather than the calling app's
        // own resources, so the result follows the device setting. ConfigurationCompat returns the
        // configured locale list in a form that works across Android API levels, and index 0 is
        // the highest-priority locale the user picked.
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        // The null check covers the case where the first-locale lookup yields nothing; the method
        // then falls through to the empty string instead of throwing.
        if (locale != null) {
            // getCountry() gives the region part of the locale, which is empty when the locale has
            // a language but no region. A locale of en_US gives "US" and matches _US, while a bare
            // "fr" locale gives "" and matches no field. Upper-casing lets a lower-case region
            // still compare equal to the upper-case constants.
            return locale.getCountry().toUpperCase();
        }
        // An empty result matches none of the constants above, so callers that compare against
        // them treat it as an unknown region.
        return "";
    }
}
