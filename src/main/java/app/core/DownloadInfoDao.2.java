package app.core;

import android.database.sqlite.SQLiteDatabase;

public class DownloadInfoDao extends DatabaseHolder  {

/**
 * Seeds the ad-blocker source table with the built-in filter lists, numbered 1 to 27 in display
 * order. Each insert is wrapped on its own, so a row that fails, for example one whose uuid is
 * already stored, is skipped and the rest are still tried.
 */
public static void insertDefaultFilters(SQLiteDatabase db) {
	// Used both as the "enabled" value (1) and as the base of order_id, so the first row gets
	// order 1. Changing it shifts every order_id and the enabled flag of most rows together.
	final int data_version = 1;
	
	// True only when this method opened the transaction itself. When the caller already holds one,
	// this method neither commits nor ends it, and the caller's transaction decides the outcome.
	boolean inTransaction = false;
	
	if (!db.inTransaction()) {
		inTransaction = true;
		db.beginTransaction();
	}
	
	// Building the argument array happens inside the try, so a failure while resolving the local
	// filter path also drops just that one row.
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { AppUtils.DEFAULT_FILTER_UUID, data_version, "1DM filters", SourceType.WEB.getValue(), "https://lists.example/filters.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath(AppUtils.DEFAULT_FILTER_UUID), data_version });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID2", data_version, "EasyList", SourceType.WEB.getValue(), "https://easylist.to/easylist/easylist.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID2"), data_version+1 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID3", data_version, "uBlock filters", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/uBlockOrigin/uAssets/master/filters/filters.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID3"), data_version+2 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID4", data_version, "AdGuard Base filter", SourceType.WEB.getValue(), "https://filters.adtidy.org/extension/ublock/filters/2_without_easylist.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID4"), data_version+3 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID5", data_version, "EasyPrivacy", SourceType.WEB.getValue(), "https://easylist.to/easylist/easyprivacy.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID5"), data_version+4 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID6", data_version, "Peter Lowe's Ad and tracking server list", SourceType.WEB.getValue(), "https://pgl.yoyo.org/adrervers/serverlist.php?hostformat=hosts&showintro=1&mimetype=plaintext", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID6"), data_version+5 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID7", data_version, "AakList (Anti-Adblock Killer)", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/reek/anti-adblock-killer/master/anti-adblock-killer-filters.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID7"), data_version+6 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID8", data_version, "Adblock Warning Removal List", SourceType.WEB.getValue(), "https://easylist-downloads.adblockplus.org/antiadblockfilters.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID8"), data_version+7 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID9", data_version, "uBlock filters – Unbreak", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/uBlockOrigin/uAssets/master/filters/unbreak.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID9"), data_version+8 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID10", data_version, "AdGuard Mobile Ads filter", SourceType.WEB.getValue(), "https://filters.adtidy.org/extension/ublock/filters/11.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID10"), data_version+9 });
	} catch (Throwable e) {
		
	}
	
	try {
		// Here enabled is a literal 0, so this list is stored but switched off. UUID12, UUID14,
		// UUID18 and UUID19 are the other rows seeded as disabled.
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID11", 0, "uBlock filters – Badware risks", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/uBlockOrigin/uAssets/master/filters/badware.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID11"), data_version+10 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID12", 0, "uBlock filters – Privacy", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/uBlockOrigin/uAssets/master/filters/privacy.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID12"), data_version+11 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID13", data_version, "uBlock filters – Resource abuse", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/uBlockOrigin/uAssets/master/filters/resource-abuse.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID13"), data_version+12 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID14", 0, "Online Malicious URL Blocklist", SourceType.WEB.getValue(), "https://malware-filter.gitlab.io/malware-filter/urlhaus-filter-online.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID14"), data_version+13 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID15", data_version, "AdGuard Annoyances", SourceType.WEB.getValue(), "https://filters.adtidy.org/extension/ublock/filters/14.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID15"), data_version+14 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID16", data_version, "Fanboy's Annoyance List", SourceType.WEB.getValue(), "https://secure.fanboy.co.nz/fanboy-annoyance.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID16"), data_version+15 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID17", data_version, "uBlock filters – Annoyances", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/uBlockOrigin/uAssets/master/filters/annoyances.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID17"), data_version+16 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID18", 0, "Easylist Cookie List", SourceType.WEB.getValue(), "https://secure.fanboy.co.nz/fanboy-cookiemonster.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID18"), data_version+17 });
	} catch (Throwable e) {
		
	}
	
	// Must equal the order_id of the last row above (UUID18, order 18). insertFilters numbers its
	// rows from here, as 19 to 25.
	int order_id = data_version+17;
	
	try {
		// force skips the last-order check, so the regional rows are always attempted on a fresh
		// seed.
		insertFilters(db, order_id, true);
		
		try {
			// insertFilters cannot change this local order_id, because Java passes it by value, so
			// it is still 18 here. Adding 8 gives 26, which continues directly after UUID25 at 25.
			// Adding a row to insertFilters means raising these offsets too.
			db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
					+ " values(?, ?, ?, ?, ?, ?, ?)",
					new Object[] { "UUID26", data_version, "OISD Abp Full", SourceType.WEB.getValue(), "https://abp.oisd.nl",
						AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID26"), order_id+8 });
		} catch (Throwable e) {
			
		}
		
		try {
			db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
					+ " values(?, ?, ?, ?, ?, ?, ?)",
					new Object[] { "UUID27", data_version, "FFAdblock (Anti-Adblock Killer)", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/bogachenko/fuckfuckadblock/master/fuckfuckadblock.txt", 
						AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID27"), order_id+9 });
		} catch (Throwable e) {
			
		}			
		
		// Reached only if no exception escaped the inserts above. Otherwise endTransaction runs
		// without this mark and the whole seed is rolled back, but only when this method owns the
		// transaction.
		if (inTransaction)
			db.setTransactionSuccessful();
	} finally {
		// The finally makes sure a transaction opened here is always closed, even when an
		// exception escapes.
		if (inTransaction)
			db.endTransaction();
	}
}

// Inserts the regional filter sources after the given order id; unless forced, only when
// that order id is the last one stored.
public static void insertFilters(SQLiteDatabase db, int order_id, boolean force) {
	// Callers other than the seed can use the order id of the last stored row as the starting
	// point. This keeps the regional rows from being appended after some other row.
	if (!force && getLastOrderId(db) != order_id)
		return;
	
	try {
		// The assignment inside the argument list moves order_id forward as each row is built.
		// Starting from 18, this row gets 19, and each later row gets the next number.
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID19", 0, "1Hosts (Lite)", SourceType.WEB.getValue(), "https://badmojr.github.io/1Hosts/Lite/hosts.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID19"), order_id = order_id + 1 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID20", 1, "Fanboy's Indian filter", SourceType.WEB.getValue(), "https://secure.fanboy.co.nz/fanboy-indian.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID20"), order_id = order_id + 1 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID21", 1, "AdGuard Turkish filter", SourceType.WEB.getValue(), "https://filters.adtidy.org/windows/filters/13.txt?id=13", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID21"), order_id = order_id + 1 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID22", 1, "ABPindo Indonesian filter", SourceType.WEB.getValue(), "https://raw.githubusercontent.com/ABPindo/indonesianadblockrules/master/subscriptions/abpindo.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID22"), order_id = order_id + 1 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID23", 1, "AdGuard Russian filter", SourceType.WEB.getValue(), "https://filters.adtidy.org/windows/filters/1.txt?id=1", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID23"), order_id = order_id + 1 });
	} catch (Throwable e) {
		
	}
	
	try {
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID24", 1, "AdGuard Spanish/Portuguese filter", SourceType.WEB.getValue(), "https://filters.adtidy.org/extension/ublock/filters/9.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID24"), order_id = order_id + 1 });
	} catch (Throwable e) {
		
	}
	
	try {
		// The last row only reads order_id + 1 without storing it, because nothing follows.
		// Starting from 18, it gets 25. Any row added after it must switch back to the assigning
		// form, or two rows would share the same order.
		db.execSQL("insert into adblocker_filter_source_details(uuid, enabled, name, source_type, source_url, local_path, order_id)"
				+ " values(?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "UUID25", 1, "EasyList German filter", SourceType.WEB.getValue(), "https://easylist-downloads.adblockplus.org/easylistgermany.txt", 
					AppUtils.getInstance(AppUtils.getAppContext()).getFilterPath("UUID25"), order_id + 1 });
	} catch (Throwable e) {
		
	}		
}

}
