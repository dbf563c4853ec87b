package core;
import java.util.HashMap;
import java.util.Map;

/**
 * The class is abstract and holds only static members, so it is used through the class name and is
 * not instantiated directly.
 */
public abstract class AppUtils
{
	public static final Object lock = new Object();
	/**
	 * This map is public and mutable, and it is shared by every caller of
	 * getCountryCodeForTimeZone. Its emptiness is the only signal for whether the table still has
	 * to be filled, so code elsewhere that writes to it changes what every later lookup returns.
	 */
	public static final Map<String, String> COUNTRY_CODES = new HashMap<>();

	// Filled on first use; keys are lower-case time zone IDs, values are ISO country codes.
	public static String getCountryCodeForTimeZone(final String timeZone)
	{
		// The table loads only while the map is empty, so clearing COUNTRY_CODES makes the next
		// call reload every entry. If anything puts even one entry into the public map before the
		// first lookup, size is no longer zero and the block below never runs. Lookups would then
		// see only what was added from outside.
		if (AppUtils.COUNTRY_CODES.size() == 0)
		{
			// Every key must be entirely lower-case, because the lookup lower-cases its input
			// before calling get. A key written with capitals, such as "Africa/Abidjan", could
			// never be found. Keys are kept in alphabetical order, which makes a repeated key easy
			// to spot. HashMap.put would silently replace the earlier value, and the last write
			// would win.
			AppUtils.COUNTRY_CODES.put("africa/abidjan", "ci");
			AppUtils.COUNTRY_CODES.put("africa/accra", "gh");
			AppUtils.COUNTRY_CODES.put("africa/addis_ababa", "et");
			AppUtils.COUNTRY_CODES.put("africa/algiers", "dz");
			AppUtils.COUNTRY_CODES.put("africa/asmara", "er");
			// Old and current spellings of the same zone are both listed and share one value, so
			// either name resolves. Examples are "africa/asmera" and "africa/asmara",
			// "asia/calcutta" and "asia/kolkata", and "europe/kiev" and "europe/kyiv". When a
			// value changes, every alias of that zone has to change with it.
			AppUtils.COUNTRY_CODES.put("africa/asmera", "er");
			AppUtils.COUNTRY_CODES.put("africa/bamako", "ml");
			AppUtils.COUNTRY_CODES.put("africa/bangui", "cf");
			AppUtils.COUNTRY_CODES.put("africa/banjul", "gm");
			AppUtils.COUNTRY_CODES.put("africa/bissau", "gw");
			AppUtils.COUNTRY_CODES.put("africa/blantyre", "mw");
			AppUtils.COUNTRY_CODES.put("africa/brazzaville", "cg");
			AppUtils.COUNTRY_CODES.put("africa/bujumbura", "bi");
			AppUtils.COUNTRY_CODES.put("africa/cairo", "eg");
			AppUtils.COUNTRY_CODES.put("africa/casablanca", "ma");
			// The value follows the country that owns the zone, not the continent in its prefix.
			// "africa/ceuta" gives "es", like "atlantic/canary" and "europe/madrid", and
			// "europe/busingen" gives "de".
			AppUtils.COUNTRY_CODES.put("africa/ceuta", "es");
			AppUtils.COUNTRY_CODES.put("africa/conakry", "gn");
			AppUtils.COUNTRY_CODES.put("africa/dakar", "sn");
			AppUtils.COUNTRY_CODES.put("africa/dar_es_salaam", "tz");
			AppUtils.COUNTRY_CODES.put("africa/djibouti", "dj");
			AppUtils.COUNTRY_CODES.put("africa/douala", "cm");
			AppUtils.COUNTRY_CODES.put("africa/el_aaiun", "eh");
			AppUtils.COUNTRY_CODES.put("africa/freetown", "sl");
			AppUtils.COUNTRY_CODES.put("africa/gaborone", "bw");
			AppUtils.COUNTRY_CODES.put("africa/harare", "zw");
			AppUtils.COUNTRY_CODES.put("africa/johannesburg", "za");
			AppUtils.COUNTRY_CODES.put("africa/juba", "ss");
			AppUtils.COUNTRY_CODES.put("africa/kampala", "ug");
			AppUtils.COUNTRY_CODES.put("africa/khartoum", "sd");
			AppUtils.COUNTRY_CODES.put("africa/kigali", "rw");
			AppUtils.COUNTRY_CODES.put("africa/kinshasa", "cd");
			AppUtils.COUNTRY_CODES.put("africa/lagos", "ng");
			AppUtils.COUNTRY_CODES.put("africa/libreville", "ga");
			AppUtils.COUNTRY_CODES.put("africa/lome", "tg");
			AppUtils.COUNTRY_CODES.put("africa/luanda", "ao");
			AppUtils.COUNTRY_CODES.put("africa/lubumbashi", "cd");
			AppUtils.COUNTRY_CODES.put("africa/lusaka", "zm");
			AppUtils.COUNTRY_CODES.put("africa/malabo", "gq");
			AppUtils.COUNTRY_CODES.put("africa/maputo", "mz");
			AppUtils.COUNTRY_CODES.put("africa/maseru", "ls");
			AppUtils.COUNTRY_CODES.put("africa/mbabane", "sz");
			AppUtils.COUNTRY_CODES.put("africa/mogadishu", "so");
			AppUtils.COUNTRY_CODES.put("africa/monrovia", "lr");
			AppUtils.COUNTRY_CODES.put("africa/nairobi", "ke");
			AppUtils.COUNTRY_CODES.put("africa/ndjamena", "td");
			AppUtils.COUNTRY_CODES.put("africa/niamey", "ne");
			AppUtils.COUNTRY_CODES.put("africa/nouakchott", "mr");
			AppUtils.COUNTRY_CODES.put("africa/ouagadougou", "bf");
			AppUtils.COUNTRY_CODES.put("africa/porto-novo", "bj");
			AppUtils.COUNTRY_CODES.put("africa/sao_tome", "st");
			AppUtils.COUNTRY_CODES.put("africa/timbuktu", "ml");
			AppUtils.COUNTRY_CODES.put("africa/tripoli", "ly");
			AppUtils.COUNTRY_CODES.put("africa/tunis", "tn");
			AppUtils.COUNTRY_CODES.put("africa/windhoek", "na");
			AppUtils.COUNTRY_CODES.put("america/adak", "us");
			AppUtils.COUNTRY_CODES.put("america/anchorage", "us");
			AppUtils.COUNTRY_CODES.put("america/anguilla", "ai");
			AppUtils.COUNTRY_CODES.put("america/antigua", "ag");
			AppUtils.COUNTRY_CODES.put("america/araguaina", "br");
			// Keys can have three segments, and the whole path is matched as one string.
			// "america/argentina/cordoba" and the shorter "america/cordoba" are separate entries
			// that both give "ar".
			AppUtils.COUNTRY_CODES.put("america/argentina/buenos_aires", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/catamarca", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/comodrivadavia", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/cordoba", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/jujuy", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/la_rioja", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/mendoza", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/rio_gallegos", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/salta", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/san_juan", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/san_luis", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/tucuman", "ar");
			AppUtils.COUNTRY_CODES.put("america/argentina/ushuaia", "ar");
			AppUtils.COUNTRY_CODES.put("america/aruba", "aw");
			AppUtils.COUNTRY_CODES.put("america/asuncion", "py");
			AppUtils.COUNTRY_CODES.put("america/atikokan", "ca");
			AppUtils.COUNTRY_CODES.put("america/atka", "us");
			AppUtils.COUNTRY_CODES.put("america/bahia", "br");
			AppUtils.COUNTRY_CODES.put("america/bahia_banderas", "mx");
			AppUtils.COUNTRY_CODES.put("america/barbados", "bb");
			AppUtils.COUNTRY_CODES.put("america/belem", "br");
			AppUtils.COUNTRY_CODES.put("america/belize", "bz");
			AppUtils.COUNTRY_CODES.put("america/blanc-sablon", "ca");
			AppUtils.COUNTRY_CODES.put("america/boa_vista", "br");
			AppUtils.COUNTRY_CODES.put("america/bogota", "co");
			AppUtils.COUNTRY_CODES.put("america/boise", "us");
			// The two-segment Argentine names are kept beside the "america/argentina/..." forms so
			// that both spellings return "ar".
			AppUtils.COUNTRY_CODES.put("america/buenos_aires", "ar");
			AppUtils.COUNTRY_CODES.put("america/cambridge_bay", "ca");
			AppUtils.COUNTRY_CODES.put("america/campo_grande", "br");
			AppUtils.COUNTRY_CODES.put("america/cancun", "mx");
			AppUtils.COUNTRY_CODES.put("america/caracas", "ve");
			AppUtils.COUNTRY_CODES.put("america/catamarca", "ar");
			AppUtils.COUNTRY_CODES.put("america/cayenne", "gf");
			AppUtils.COUNTRY_CODES.put("america/cayman", "ky");
			AppUtils.COUNTRY_CODES.put("america/chicago", "us");
			AppUtils.COUNTRY_CODES.put("america/chihuahua", "mx");
			AppUtils.COUNTRY_CODES.put("america/coral_harbour", "ca");
			AppUtils.COUNTRY_CODES.put("america/cordoba", "ar");
			AppUtils.COUNTRY_CODES.put("america/costa_rica", "cr");
			AppUtils.COUNTRY_CODES.put("america/creston", "ca");
			AppUtils.COUNTRY_CODES.put("america/cuiaba", "br");
			AppUtils.COUNTRY_CODES.put("america/curacao", "cw");
			AppUtils.COUNTRY_CODES.put("america/danmarkshavn", "gl");
			AppUtils.COUNTRY_CODES.put("america/dawson", "ca");
			AppUtils.COUNTRY_CODES.put("america/dawson_creek", "ca");
			AppUtils.COUNTRY_CODES.put("america/denver", "us");
			AppUtils.COUNTRY_CODES.put("america/detroit", "us");
			AppUtils.COUNTRY_CODES.put("america/dominica", "dm");
			AppUtils.COUNTRY_CODES.put("america/edmonton", "ca");
			AppUtils.COUNTRY_CODES.put("america/eirunepe", "br");
			AppUtils.COUNTRY_CODES.put("america/el_salvador", "sv");
			AppUtils.COUNTRY_CODES.put("america/ensenada", "mx");
			AppUtils.COUNTRY_CODES.put("america/fort_nelson", "ca");
			AppUtils.COUNTRY_CODES.put("america/fort_wayne", "us");
			AppUtils.COUNTRY_CODES.put("america/fortaleza", "br");
			AppUtils.COUNTRY_CODES.put("america/glace_bay", "ca");
			AppUtils.COUNTRY_CODES.put("america/godthab", "gl");
			AppUtils.COUNTRY_CODES.put("america/goose_bay", "ca");
			AppUtils.COUNTRY_CODES.put("america/grand_turk", "tc");
			AppUtils.COUNTRY_CODES.put("america/grenada", "gd");
			AppUtils.COUNTRY_CODES.put("america/guadeloupe", "gp");
			AppUtils.COUNTRY_CODES.put("america/guatemala", "gt");
			AppUtils.COUNTRY_CODES.put("america/guayaquil", "ec");
			AppUtils.COUNTRY_CODES.put("america/guyana", "gy");
			AppUtils.COUNTRY_CODES.put("america/halifax", "ca");
			AppUtils.COUNTRY_CODES.put("america/havana", "cu");
			AppUtils.COUNTRY_CODES.put("america/hermosillo", "mx");
			AppUtils.COUNTRY_CODES.put("america/indiana/indianapolis", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/knox", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/marengo", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/petersburg", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/tell_city", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/vevay", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/vincennes", "us");
			AppUtils.COUNTRY_CODES.put("america/indiana/winamac", "us");
			AppUtils.COUNTRY_CODES.put("america/indianapolis", "us");
			AppUtils.COUNTRY_CODES.put("america/inuvik", "ca");
			AppUtils.COUNTRY_CODES.put("america/iqaluit", "ca");
			AppUtils.COUNTRY_CODES.put("america/jamaica", "jm");
			AppUtils.COUNTRY_CODES.put("america/jujuy", "ar");
			AppUtils.COUNTRY_CODES.put("america/juneau", "us");
			AppUtils.COUNTRY_CODES.put("america/kentucky/louisville", "us");
			AppUtils.COUNTRY_CODES.put("america/kentucky/monticello", "us");
			AppUtils.COUNTRY_CODES.put("america/knox_in", "us");
			AppUtils.COUNTRY_CODES.put("america/kralendijk", "bq");
			AppUtils.COUNTRY_CODES.put("america/la_paz", "bo");
			AppUtils.COUNTRY_CODES.put("america/lima", "pe");
			AppUtils.COUNTRY_CODES.put("america/los_angeles", "us");
			AppUtils.COUNTRY_CODES.put("america/louisville", "us");
			AppUtils.COUNTRY_CODES.put("america/lower_princes", "sx");
			AppUtils.COUNTRY_CODES.put("america/maceio", "br");
			AppUtils.COUNTRY_CODES.put("america/managua", "ni");
			AppUtils.COUNTRY_CODES.put("america/manaus", "br");
			AppUtils.COUNTRY_CODES.put("america/marigot", "mf");
			AppUtils.COUNTRY_CODES.put("america/martinique", "mq");
			AppUtils.COUNTRY_CODES.put("america/matamoros", "mx");
			AppUtils.COUNTRY_CODES.put("america/mazatlan", "mx");
			AppUtils.COUNTRY_CODES.put("america/mendoza", "ar");
			AppUtils.COUNTRY_CODES.put("america/menominee", "us");
			AppUtils.COUNTRY_CODES.put("america/merida", "mx");
			AppUtils.COUNTRY_CODES.put("america/metlakatla", "us");
			AppUtils.COUNTRY_CODES.put("america/mexico_city", "mx");
			AppUtils.COUNTRY_CODES.put("america/miquelon", "pm");
			AppUtils.COUNTRY_CODES.put("america/moncton", "ca");
			AppUtils.COUNTRY_CODES.put("america/monterrey", "mx");
			AppUtils.COUNTRY_CODES.put("america/montevideo", "uy");
			AppUtils.COUNTRY_CODES.put("america/montreal", "ca");
			AppUtils.COUNTRY_CODES.put("america/montserrat", "ms");
			AppUtils.COUNTRY_CODES.put("america/nassau", "bs");
			AppUtils.COUNTRY_CODES.put("america/new_york", "us");
			AppUtils.COUNTRY_CODES.put("america/nipigon", "ca");
			AppUtils.COUNTRY_CODES.put("america/nome", "us");
			AppUtils.COUNTRY_CODES.put("america/noronha", "br");
			AppUtils.COUNTRY_CODES.put("america/north_dakota/beulah", "us");
			AppUtils.COUNTRY_CODES.put("america/north_dakota/center", "us");
			AppUtils.COUNTRY_CODES.put("america/north_dakota/new_salem", "us");
			AppUtils.COUNTRY_CODES.put("america/nuuk", "gl");
			AppUtils.COUNTRY_CODES.put("america/ojinaga", "mx");
			AppUtils.COUNTRY_CODES.put("america/panama", "pa");
			AppUtils.COUNTRY_CODES.put("america/pangnirtung", "ca");
			AppUtils.COUNTRY_CODES.put("america/paramaribo", "sr");
			AppUtils.COUNTRY_CODES.put("america/phoenix", "us");
			AppUtils.COUNTRY_CODES.put("america/port-au-prince", "ht");
			AppUtils.COUNTRY_CODES.put("america/port_of_spain", "tt");
			AppUtils.COUNTRY_CODES.put("america/porto_acre", "br");
			AppUtils.COUNTRY_CODES.put("america/porto_velho", "br");
			AppUtils.COUNTRY_CODES.put("america/puerto_rico", "pr");
			AppUtils.COUNTRY_CODES.put("america/punta_arenas", "cl");
			AppUtils.COUNTRY_CODES.put("america/rainy_river", "ca");
			AppUtils.COUNTRY_CODES.put("america/rankin_inlet", "ca");
			AppUtils.COUNTRY_CODES.put("america/recife", "br");
			AppUtils.COUNTRY_CODES.put("america/regina", "ca");
			AppUtils.COUNTRY_CODES.put("america/resolute", "ca");
			AppUtils.COUNTRY_CODES.put("america/rio_branco", "br");
			AppUtils.COUNTRY_CODES.put("america/rosario", "ar");
			AppUtils.COUNTRY_CODES.put("america/santa_isabel", "mx");
			AppUtils.COUNTRY_CODES.put("america/santarem", "br");
			AppUtils.COUNTRY_CODES.put("america/santiago", "cl");
			AppUtils.COUNTRY_CODES.put("america/santo_domingo", "do");
			AppUtils.COUNTRY_CODES.put("america/sao_paulo", "br");
			AppUtils.COUNTRY_CODES.put("america/scoresbysund", "gl");
			AppUtils.COUNTRY_CODES.put("america/shiprock", "us");
			AppUtils.COUNTRY_CODES.put("america/sitka", "us");
			AppUtils.COUNTRY_CODES.put("america/st_barthelemy", "bl");
			AppUtils.COUNTRY_CODES.put("america/st_johns", "ca");
			AppUtils.COUNTRY_CODES.put("america/st_kitts", "kn");
			AppUtils.COUNTRY_CODES.put("america/st_lucia", "lc");
			AppUtils.COUNTRY_CODES.put("america/st_thomas", "vi");
			AppUtils.COUNTRY_CODES.put("america/st_vincent", "vc");
			AppUtils.COUNTRY_CODES.put("america/swift_current", "ca");
			AppUtils.COUNTRY_CODES.put("america/tegucigalpa", "hn");
			AppUtils.COUNTRY_CODES.put("america/thule", "gl");
			AppUtils.COUNTRY_CODES.put("america/thunder_bay", "ca");
			AppUtils.COUNTRY_CODES.put("america/tijuana", "mx");
			AppUtils.COUNTRY_CODES.put("america/toronto", "ca");
			AppUtils.COUNTRY_CODES.put("america/tortola", "vg");
			AppUtils.COUNTRY_CODES.put("america/vancouver", "ca");
			AppUtils.COUNTRY_CODES.put("america/virgin", "vi");
			AppUtils.COUNTRY_CODES.put("america/whitehorse", "ca");
			AppUtils.COUNTRY_CODES.put("america/winnipeg", "ca");
			AppUtils.COUNTRY_CODES.put("america/yakutat", "us");
			AppUtils.COUNTRY_CODES.put("america/yellowknife", "ca");
			AppUtils.COUNTRY_CODES.put("antarctica/casey", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/davis", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/dumontdurville", "aq");
			// Most "antarctica/..." zones give "aq", but this one gives "au". A maintainer cannot
			// assume one code per prefix.
			AppUtils.COUNTRY_CODES.put("antarctica/macquarie", "au");
			AppUtils.COUNTRY_CODES.put("antarctica/mawson", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/mcmurdo", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/palmer", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/rothera", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/south_pole", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/syowa", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/troll", "aq");
			AppUtils.COUNTRY_CODES.put("antarctica/vostok", "aq");
			// Arctic and Atlantic island zones map to their own two-letter codes rather than to a
			// mainland country. For example, "arctic/longyearbyen" and "atlantic/jan_mayen" both
			// give "sj".
			AppUtils.COUNTRY_CODES.put("arctic/longyearbyen", "sj");
			AppUtils.COUNTRY_CODES.put("asia/aden", "ye");
			AppUtils.COUNTRY_CODES.put("asia/almaty", "kz");
			AppUtils.COUNTRY_CODES.put("asia/amman", "jo");
			AppUtils.COUNTRY_CODES.put("asia/anadyr", "ru");
			AppUtils.COUNTRY_CODES.put("asia/aqtau", "kz");
			AppUtils.COUNTRY_CODES.put("asia/aqtobe", "kz");
			AppUtils.COUNTRY_CODES.put("asia/ashgabat", "tm");
			AppUtils.COUNTRY_CODES.put("asia/ashkhabad", "tm");
			AppUtils.COUNTRY_CODES.put("asia/atyrau", "kz");
			AppUtils.COUNTRY_CODES.put("asia/baghdad", "iq");
			AppUtils.COUNTRY_CODES.put("asia/bahrain", "bh");
			AppUtils.COUNTRY_CODES.put("asia/baku", "az");
			AppUtils.COUNTRY_CODES.put("asia/bangkok", "th");
			AppUtils.COUNTRY_CODES.put("asia/barnaul", "ru");
			AppUtils.COUNTRY_CODES.put("asia/beirut", "lb");
			AppUtils.COUNTRY_CODES.put("asia/bishkek", "kg");
			AppUtils.COUNTRY_CODES.put("asia/brunei", "bn");
			AppUtils.COUNTRY_CODES.put("asia/calcutta", "in");
			AppUtils.COUNTRY_CODES.put("asia/chita", "ru");
			AppUtils.COUNTRY_CODES.put("asia/choibalsan", "mn");
			AppUtils.COUNTRY_CODES.put("asia/chongqing", "cn");
			AppUtils.COUNTRY_CODES.put("asia/chungking", "cn");
			AppUtils.COUNTRY_CODES.put("asia/colombo", "lk");
			AppUtils.COUNTRY_CODES.put("asia/dacca", "bd");
			AppUtils.COUNTRY_CODES.put("asia/damascus", "sy");
			AppUtils.COUNTRY_CODES.put("asia/dhaka", "bd");
			AppUtils.COUNTRY_CODES.put("asia/dili", "tl");
			AppUtils.COUNTRY_CODES.put("asia/dubai", "ae");
			AppUtils.COUNTRY_CODES.put("asia/dushanbe", "tj");
			AppUtils.COUNTRY_CODES.put("asia/famagusta", "cy");
			AppUtils.COUNTRY_CODES.put("asia/gaza", "ps");
			AppUtils.COUNTRY_CODES.put("asia/harbin", "cn");
			AppUtils.COUNTRY_CODES.put("asia/hebron", "ps");
			AppUtils.COUNTRY_CODES.put("asia/ho_chi_minh", "vn");
			AppUtils.COUNTRY_CODES.put("asia/hong_kong", "hk");
			AppUtils.COUNTRY_CODES.put("asia/hovd", "mn");
			AppUtils.COUNTRY_CODES.put("asia/irkutsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/istanbul", "tr");
			AppUtils.COUNTRY_CODES.put("asia/jakarta", "id");
			AppUtils.COUNTRY_CODES.put("asia/jayapura", "id");
			AppUtils.COUNTRY_CODES.put("asia/jerusalem", "il");
			AppUtils.COUNTRY_CODES.put("asia/kabul", "af");
			AppUtils.COUNTRY_CODES.put("asia/kamchatka", "ru");
			AppUtils.COUNTRY_CODES.put("asia/karachi", "pk");
			AppUtils.COUNTRY_CODES.put("asia/kashgar", "cn");
			AppUtils.COUNTRY_CODES.put("asia/kathmandu", "np");
			AppUtils.COUNTRY_CODES.put("asia/katmandu", "np");
			AppUtils.COUNTRY_CODES.put("asia/khandyga", "ru");
			AppUtils.COUNTRY_CODES.put("asia/kolkata", "in");
			AppUtils.COUNTRY_CODES.put("asia/krasnoyarsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/kuala_lumpur", "my");
			AppUtils.COUNTRY_CODES.put("asia/kuching", "my");
			AppUtils.COUNTRY_CODES.put("asia/kuwait", "kw");
			AppUtils.COUNTRY_CODES.put("asia/macao", "mo");
			AppUtils.COUNTRY_CODES.put("asia/macau", "mo");
			AppUtils.COUNTRY_CODES.put("asia/magadan", "ru");
			AppUtils.COUNTRY_CODES.put("asia/makassar", "id");
			AppUtils.COUNTRY_CODES.put("asia/manila", "ph");
			AppUtils.COUNTRY_CODES.put("asia/muscat", "om");
			AppUtils.COUNTRY_CODES.put("asia/nicosia", "cy");
			AppUtils.COUNTRY_CODES.put("asia/novokuznetsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/novosibirsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/omsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/oral", "kz");
			AppUtils.COUNTRY_CODES.put("asia/phnom_penh", "kh");
			AppUtils.COUNTRY_CODES.put("asia/pontianak", "id");
			AppUtils.COUNTRY_CODES.put("asia/pyongyang", "kp");
			AppUtils.COUNTRY_CODES.put("asia/qatar", "qa");
			AppUtils.COUNTRY_CODES.put("asia/qostanay", "kz");
			AppUtils.COUNTRY_CODES.put("asia/qyzylorda", "kz");
			AppUtils.COUNTRY_CODES.put("asia/rangoon", "mm");
			AppUtils.COUNTRY_CODES.put("asia/riyadh", "sa");
			AppUtils.COUNTRY_CODES.put("asia/saigon", "vn");
			AppUtils.COUNTRY_CODES.put("asia/sakhalin", "ru");
			AppUtils.COUNTRY_CODES.put("asia/samarkand", "uz");
			AppUtils.COUNTRY_CODES.put("asia/seoul", "kr");
			AppUtils.COUNTRY_CODES.put("asia/shanghai", "cn");
			AppUtils.COUNTRY_CODES.put("asia/singapore", "sg");
			AppUtils.COUNTRY_CODES.put("asia/srednekolymsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/taipei", "tw");
			AppUtils.COUNTRY_CODES.put("asia/tashkent", "uz");
			AppUtils.COUNTRY_CODES.put("asia/tbilisi", "ge");
			AppUtils.COUNTRY_CODES.put("asia/tehran", "ir");
			AppUtils.COUNTRY_CODES.put("asia/tel_aviv", "il");
			AppUtils.COUNTRY_CODES.put("asia/thimbu", "bt");
			AppUtils.COUNTRY_CODES.put("asia/thimphu", "bt");
			AppUtils.COUNTRY_CODES.put("asia/tokyo", "jp");
			AppUtils.COUNTRY_CODES.put("asia/tomsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/ujung_pandang", "id");
			AppUtils.COUNTRY_CODES.put("asia/ulaanbaatar", "mn");
			AppUtils.COUNTRY_CODES.put("asia/ulan_bator", "mn");
			AppUtils.COUNTRY_CODES.put("asia/urumqi", "cn");
			AppUtils.COUNTRY_CODES.put("asia/ust-nera", "ru");
			AppUtils.COUNTRY_CODES.put("asia/vientiane", "la");
			AppUtils.COUNTRY_CODES.put("asia/vladivostok", "ru");
			AppUtils.COUNTRY_CODES.put("asia/yakutsk", "ru");
			AppUtils.COUNTRY_CODES.put("asia/yangon", "mm");
			AppUtils.COUNTRY_CODES.put("asia/yekaterinburg", "ru");
			AppUtils.COUNTRY_CODES.put("asia/yerevan", "am");
			AppUtils.COUNTRY_CODES.put("atlantic/azores", "pt");
			AppUtils.COUNTRY_CODES.put("atlantic/bermuda", "bm");
			AppUtils.COUNTRY_CODES.put("atlantic/canary", "es");
			AppUtils.COUNTRY_CODES.put("atlantic/cape_verde", "cv");
			AppUtils.COUNTRY_CODES.put("atlantic/faeroe", "fo");
			AppUtils.COUNTRY_CODES.put("atlantic/faroe", "fo");
			AppUtils.COUNTRY_CODES.put("atlantic/jan_mayen", "sj");
			AppUtils.COUNTRY_CODES.put("atlantic/madeira", "pt");
			AppUtils.COUNTRY_CODES.put("atlantic/reykjavik", "is");
			AppUtils.COUNTRY_CODES.put("atlantic/south_georgia", "gs");
			AppUtils.COUNTRY_CODES.put("atlantic/st_helena", "sh");
			AppUtils.COUNTRY_CODES.put("atlantic/stanley", "fk");
			// The "australia/..." block includes state and abbreviation aliases such as "act",
			// "nsw" and "lhi", and all of them give "au". These short names are matched exactly
			// like any other key.
			AppUtils.COUNTRY_CODES.put("australia/act", "au");
			AppUtils.COUNTRY_CODES.put("australia/adelaide", "au");
			AppUtils.COUNTRY_CODES.put("australia/brisbane", "au");
			AppUtils.COUNTRY_CODES.put("australia/broken_hill", "au");
			AppUtils.COUNTRY_CODES.put("australia/canberra", "au");
			AppUtils.COUNTRY_CODES.put("australia/currie", "au");
			AppUtils.COUNTRY_CODES.put("australia/darwin", "au");
			AppUtils.COUNTRY_CODES.put("australia/eucla", "au");
			AppUtils.COUNTRY_CODES.put("australia/hobart", "au");
			AppUtils.COUNTRY_CODES.put("australia/lhi", "au");
			AppUtils.COUNTRY_CODES.put("australia/lindeman", "au");
			AppUtils.COUNTRY_CODES.put("australia/lord_howe", "au");
			AppUtils.COUNTRY_CODES.put("australia/melbourne", "au");
			AppUtils.COUNTRY_CODES.put("australia/north", "au");
			AppUtils.COUNTRY_CODES.put("australia/nsw", "au");
			AppUtils.COUNTRY_CODES.put("australia/perth", "au");
			AppUtils.COUNTRY_CODES.put("australia/queensland", "au");
			AppUtils.COUNTRY_CODES.put("australia/south", "au");
			AppUtils.COUNTRY_CODES.put("australia/sydney", "au");
			AppUtils.COUNTRY_CODES.put("australia/tasmania", "au");
			AppUtils.COUNTRY_CODES.put("australia/victoria", "au");
			AppUtils.COUNTRY_CODES.put("australia/west", "au");
			AppUtils.COUNTRY_CODES.put("australia/yancowinna", "au");
			// The "brazil/", "canada/", "chile/" and "mexico/" prefixes are region-style aliases,
			// not city names. Each one gives the single country code of its prefix.
			AppUtils.COUNTRY_CODES.put("brazil/acre", "br");
			AppUtils.COUNTRY_CODES.put("brazil/denoronha", "br");
			AppUtils.COUNTRY_CODES.put("brazil/east", "br");
			AppUtils.COUNTRY_CODES.put("brazil/west", "br");
			AppUtils.COUNTRY_CODES.put("canada/atlantic", "ca");
			AppUtils.COUNTRY_CODES.put("canada/central", "ca");
			AppUtils.COUNTRY_CODES.put("canada/eastern", "ca");
			AppUtils.COUNTRY_CODES.put("canada/mountain", "ca");
			AppUtils.COUNTRY_CODES.put("canada/newfoundland", "ca");
			AppUtils.COUNTRY_CODES.put("canada/pacific", "ca");
			AppUtils.COUNTRY_CODES.put("canada/saskatchewan", "ca");
			AppUtils.COUNTRY_CODES.put("canada/yukon", "ca");
			AppUtils.COUNTRY_CODES.put("chile/continental", "cl");
			AppUtils.COUNTRY_CODES.put("chile/easterisland", "cl");
			AppUtils.COUNTRY_CODES.put("europe/amsterdam", "nl");
			AppUtils.COUNTRY_CODES.put("europe/andorra", "ad");
			AppUtils.COUNTRY_CODES.put("europe/astrakhan", "ru");
			AppUtils.COUNTRY_CODES.put("europe/athens", "gr");
			AppUtils.COUNTRY_CODES.put("europe/belfast", "gb");
			AppUtils.COUNTRY_CODES.put("europe/belgrade", "rs");
			AppUtils.COUNTRY_CODES.put("europe/berlin", "de");
			AppUtils.COUNTRY_CODES.put("europe/bratislava", "sk");
			AppUtils.COUNTRY_CODES.put("europe/brussels", "be");
			AppUtils.COUNTRY_CODES.put("europe/bucharest", "ro");
			AppUtils.COUNTRY_CODES.put("europe/budapest", "hu");
			AppUtils.COUNTRY_CODES.put("europe/busingen", "de");
			AppUtils.COUNTRY_CODES.put("europe/chisinau", "md");
			AppUtils.COUNTRY_CODES.put("europe/copenhagen", "dk");
			AppUtils.COUNTRY_CODES.put("europe/dublin", "ie");
			AppUtils.COUNTRY_CODES.put("europe/gibraltar", "gi");
			AppUtils.COUNTRY_CODES.put("europe/guernsey", "gg");
			AppUtils.COUNTRY_CODES.put("europe/helsinki", "fi");
			AppUtils.COUNTRY_CODES.put("europe/isle_of_man", "im");
			AppUtils.COUNTRY_CODES.put("europe/istanbul", "tr");
			AppUtils.COUNTRY_CODES.put("europe/jersey", "je");
			AppUtils.COUNTRY_CODES.put("europe/kaliningrad", "ru");
			AppUtils.COUNTRY_CODES.put("europe/kiev", "ua");
			AppUtils.COUNTRY_CODES.put("europe/kirov", "ru");
			AppUtils.COUNTRY_CODES.put("europe/kyiv", "ua");
			AppUtils.COUNTRY_CODES.put("europe/lisbon", "pt");
			AppUtils.COUNTRY_CODES.put("europe/ljubljana", "si");
			AppUtils.COUNTRY_CODES.put("europe/london", "gb");
			AppUtils.COUNTRY_CODES.put("europe/luxembourg", "lu");
			AppUtils.COUNTRY_CODES.put("europe/madrid", "es");
			AppUtils.COUNTRY_CODES.put("europe/malta", "mt");
			AppUtils.COUNTRY_CODES.put("europe/mariehamn", "ax");
			AppUtils.COUNTRY_CODES.put("europe/minsk", "by");
			AppUtils.COUNTRY_CODES.put("europe/monaco", "mc");
			AppUtils.COUNTRY_CODES.put("europe/moscow", "ru");
			AppUtils.COUNTRY_CODES.put("europe/nicosia", "cy");
			AppUtils.COUNTRY_CODES.put("europe/oslo", "no");
			AppUtils.COUNTRY_CODES.put("europe/paris", "fr");
			AppUtils.COUNTRY_CODES.put("europe/podgorica", "me");
			AppUtils.COUNTRY_CODES.put("europe/prague", "cz");
			AppUtils.COUNTRY_CODES.put("europe/riga", "lv");
			AppUtils.COUNTRY_CODES.put("europe/rome", "it");
			AppUtils.COUNTRY_CODES.put("europe/samara", "ru");
			AppUtils.COUNTRY_CODES.put("europe/san_marino", "sm");
			AppUtils.COUNTRY_CODES.put("europe/sarajevo", "ba");
			AppUtils.COUNTRY_CODES.put("europe/saratov", "ru");
			AppUtils.COUNTRY_CODES.put("europe/simferopol", "ru");
			AppUtils.COUNTRY_CODES.put("europe/skopje", "mk");
			AppUtils.COUNTRY_CODES.put("europe/sofia", "bg");
			AppUtils.COUNTRY_CODES.put("europe/stockholm", "se");
			AppUtils.COUNTRY_CODES.put("europe/tallinn", "ee");
			AppUtils.COUNTRY_CODES.put("europe/tirane", "al");
			AppUtils.COUNTRY_CODES.put("europe/tiraspol", "md");
			AppUtils.COUNTRY_CODES.put("europe/ulyanovsk", "ru");
			AppUtils.COUNTRY_CODES.put("europe/uzhgorod", "ua");
			AppUtils.COUNTRY_CODES.put("europe/vaduz", "li");
			AppUtils.COUNTRY_CODES.put("europe/vatican", "va");
			AppUtils.COUNTRY_CODES.put("europe/vienna", "at");
			AppUtils.COUNTRY_CODES.put("europe/vilnius", "lt");
			AppUtils.COUNTRY_CODES.put("europe/volgograd", "ru");
			AppUtils.COUNTRY_CODES.put("europe/warsaw", "pl");
			AppUtils.COUNTRY_CODES.put("europe/zagreb", "hr");
			AppUtils.COUNTRY_CODES.put("europe/zaporozhye", "ua");
			AppUtils.COUNTRY_CODES.put("europe/zurich", "ch");
			AppUtils.COUNTRY_CODES.put("indian/antananarivo", "mg");
			AppUtils.COUNTRY_CODES.put("indian/chagos", "io");
			AppUtils.COUNTRY_CODES.put("indian/christmas", "cx");
			AppUtils.COUNTRY_CODES.put("indian/cocos", "cc");
			AppUtils.COUNTRY_CODES.put("indian/comoro", "km");
			AppUtils.COUNTRY_CODES.put("indian/kerguelen", "tf");
			AppUtils.COUNTRY_CODES.put("indian/mahe", "sc");
			AppUtils.COUNTRY_CODES.put("indian/maldives", "mv");
			AppUtils.COUNTRY_CODES.put("indian/mauritius", "mu");
			AppUtils.COUNTRY_CODES.put("indian/mayotte", "yt");
			AppUtils.COUNTRY_CODES.put("indian/reunion", "re");
			// The "mexico/..." aliases give "mx", the same value as the "america/..." Mexican
			// cities above.
			AppUtils.COUNTRY_CODES.put("mexico/bajanorte", "mx");
			AppUtils.COUNTRY_CODES.put("mexico/bajasur", "mx");
			AppUtils.COUNTRY_CODES.put("mexico/general", "mx");
			AppUtils.COUNTRY_CODES.put("pacific/apia", "ws");
			AppUtils.COUNTRY_CODES.put("pacific/auckland", "nz");
			AppUtils.COUNTRY_CODES.put("pacific/bougainville", "pg");
			AppUtils.COUNTRY_CODES.put("pacific/chatham", "nz");
			AppUtils.COUNTRY_CODES.put("pacific/chuuk", "fm");
			AppUtils.COUNTRY_CODES.put("pacific/easter", "cl");
			AppUtils.COUNTRY_CODES.put("pacific/efate", "vu");
			AppUtils.COUNTRY_CODES.put("pacific/enderbury", "ki");
			AppUtils.COUNTRY_CODES.put("pacific/fakaofo", "tk");
			AppUtils.COUNTRY_CODES.put("pacific/fiji", "fj");
			AppUtils.COUNTRY_CODES.put("pacific/funafuti", "tv");
			AppUtils.COUNTRY_CODES.put("pacific/galapagos", "ec");
			AppUtils.COUNTRY_CODES.put("pacific/gambier", "pf");
			AppUtils.COUNTRY_CODES.put("pacific/guadalcanal", "sb");
			AppUtils.COUNTRY_CODES.put("pacific/guam", "gu");
			AppUtils.COUNTRY_CODES.put("pacific/honolulu", "us");
			AppUtils.COUNTRY_CODES.put("pacific/johnston", "um");
			AppUtils.COUNTRY_CODES.put("pacific/kanton", "ki");
			AppUtils.COUNTRY_CODES.put("pacific/kiritimati", "ki");
			AppUtils.COUNTRY_CODES.put("pacific/kosrae", "fm");
			AppUtils.COUNTRY_CODES.put("pacific/kwajalein", "mh");
			AppUtils.COUNTRY_CODES.put("pacific/majuro", "mh");
			AppUtils.COUNTRY_CODES.put("pacific/marquesas", "pf");
			AppUtils.COUNTRY_CODES.put("pacific/midway", "um");
			AppUtils.COUNTRY_CODES.put("pacific/nauru", "nr");
			AppUtils.COUNTRY_CODES.put("pacific/niue", "nu");
			AppUtils.COUNTRY_CODES.put("pacific/norfolk", "nf");
			AppUtils.COUNTRY_CODES.put("pacific/noumea", "nc");
			AppUtils.COUNTRY_CODES.put("pacific/pago_pago", "as");
			AppUtils.COUNTRY_CODES.put("pacific/palau", "pw");
			AppUtils.COUNTRY_CODES.put("pacific/pitcairn", "pn");
			AppUtils.COUNTRY_CODES.put("pacific/pohnpei", "fm");
			AppUtils.COUNTRY_CODES.put("pacific/ponape", "fm");
			AppUtils.COUNTRY_CODES.put("pacific/port_moresby", "pg");
			AppUtils.COUNTRY_CODES.put("pacific/rarotonga", "ck");
			AppUtils.COUNTRY_CODES.put("pacific/saipan", "mp");
			AppUtils.COUNTRY_CODES.put("pacific/samoa", "ws");
			AppUtils.COUNTRY_CODES.put("pacific/tahiti", "pf");
			AppUtils.COUNTRY_CODES.put("pacific/tarawa", "ki");
			AppUtils.COUNTRY_CODES.put("pacific/tongatapu", "to");
			AppUtils.COUNTRY_CODES.put("pacific/truk", "fm");
			AppUtils.COUNTRY_CODES.put("pacific/wake", "um");
			AppUtils.COUNTRY_CODES.put("pacific/wallis", "wf");
			AppUtils.COUNTRY_CODES.put("pacific/yap", "fm");
			// The "us/..." aliases are listed alongside the "america/..." and "pacific/..." city
			// names they correspond to. For example, "us/hawaii" and "pacific/honolulu" both give
			// "us".
			AppUtils.COUNTRY_CODES.put("us/alaska", "us");
			AppUtils.COUNTRY_CODES.put("us/aleutian", "us");
			AppUtils.COUNTRY_CODES.put("us/arizona", "us");
			AppUtils.COUNTRY_CODES.put("us/central", "us");
			AppUtils.COUNTRY_CODES.put("us/east-indiana", "us");
			AppUtils.COUNTRY_CODES.put("us/eastern", "us");
			AppUtils.COUNTRY_CODES.put("us/hawaii", "us");
			AppUtils.COUNTRY_CODES.put("us/indiana-starke", "us");
			AppUtils.COUNTRY_CODES.put("us/michigan", "us");
			AppUtils.COUNTRY_CODES.put("us/mountain", "us");
			AppUtils.COUNTRY_CODES.put("us/pacific", "us");
			AppUtils.COUNTRY_CODES.put("us/samoa", "ws");
		}
		// The key is the caller's string lower-cased and nothing more: no trimming and no prefix
		// matching. "Europe/Berlin" becomes "europe/berlin" and returns "de", but "
		// Europe/Berlin", "Europe/Berlin " or "America/Argentina" match no key. A null timeZone
		// throws NullPointerException here before any lookup, and an empty string simply matches
		// no key.
		return AppUtils.toStringValue((CharSequence) AppUtils.COUNTRY_CODES.get(timeZone.toLowerCase()));
	}
}
