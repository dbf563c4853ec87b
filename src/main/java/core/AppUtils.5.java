package core;

import android.text.TextUtils;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;

public abstract class AppUtils {

    // Maps a value to a level from 0 to 100 using fixed thresholds; the flag selects the threshold table.
    public static int bucketIndex(int v, boolean VIP) {
        // The tests run in ascending order and the first match returns, so each threshold must
        // stay above the one before it. Any negative v falls into level 0.
        if (VIP) {
            if (v < 4) {
                return 0;
            }
            if (v < 8) {
                return 1;
            }
            if (v < 12) {
                return 2;
            }
            if (v < 16) {
                return 3;
            }
            if (v < 20) {
                return 4;
            }
            if (v < 24) {
                return 5;
            }
            if (v < 28) {
                return 6;
            }
            if (v < 32) {
                return 7;
            }
            if (v < 36) {
                return 8;
            }
            if (v < 40) {
                return 9;
            }
            if (v < 44) {
                return 10;
            }
            if (v < 48) {
                return 11;
            }
            if (v < 52) {
                return 12;
            }
            if (v < 56) {
                return 13;
            }
            if (v < 60) {
                return 14;
            }
            if (v < 64) {
                return 15;
            }
            if (v < 68) {
                return 16;
            }
            if (v < 72) {
                return 17;
            }
            if (v < 76) {
                return 18;
            }
            if (v < 80) {
                return 19;
            }
            if (v < 84) {
                return 20;
            }
            if (v < 88) {
                return 21;
            }
            if (v < 92) {
                return 22;
            }
            if (v < 96) {
                return 23;
            }
            if (v < 100) {
                return 24;
            }
            if (v < 104) {
                return 25;
            }
            if (v < 108) {
                return 26;
            }
            if (v < 112) {
                return 27;
            }
            if (v < 116) {
                return 28;
            }
            if (v < 120) {
                return 29;
            }
            if (v < 124) {
                return 30;
            }
            if (v < 128) {
                return 31;
            }
            if (v < 132) {
                return 32;
            }
            if (v < 136) {
                return 33;
            }
            if (v < 140) {
                return 34;
            }
            if (v < 144) {
                return 35;
            }
            if (v < 148) {
                return 36;
            }
            if (v < 152) {
                return 37;
            }
            if (v < 156) {
                return 38;
            }
            if (v < 160) {
                return 39;
            }
            if (v < 164) {
                return 40;
            }
            if (v < 168) {
                return 41;
            }
            if (v < 172) {
                return 42;
            }
            if (v < 176) {
                return 43;
            }
            if (v < 180) {
                return 44;
            }
            if (v < 184) {
                return 45;
            }
            if (v < 188) {
                return 46;
            }
            if (v < 192) {
                return 47;
            }
            if (v < 196) {
                return 48;
            }
            if (v < 200) {
                return 49;
            }
            if (v < 204) {
                return 50;
            }
            if (v < 208) {
                return 51;
            }
            if (v < 212) {
                return 52;
            }
            if (v < 216) {
                return 53;
            }
            if (v < 220) {
                return 54;
            }
            if (v < 224) {
                return 55;
            }
            if (v < 228) {
                return 56;
            }
            if (v < 232) {
                return 57;
            }
            if (v < 236) {
                return 58;
            }
            if (v < 240) {
                return 59;
            }
            // From here the VIP steps widen from 4 to 8. Level 59 covers 236..239, level 60 covers
            // 240..247 and level 61 covers 248..255.
            if (v < 248) {
                return 60;
            }
            if (v < 256) {
                return 61;
            }
            // Levels 62..77 step by 48 up to 1024. For example, v = 500 gives 67 because 496 <=
            // 500 < 544.
            if (v < 304) {
                return 62;
            }
            if (v < 352) {
                return 63;
            }
            if (v < 400) {
                return 64;
            }
            if (v < 448) {
                return 65;
            }
            if (v < 496) {
                return 66;
            }
            if (v < 544) {
                return 67;
            }
            if (v < 592) {
                return 68;
            }
            if (v < 640) {
                return 69;
            }
            if (v < 688) {
                return 70;
            }
            if (v < 736) {
                return 71;
            }
            if (v < 784) {
                return 72;
            }
            if (v < 832) {
                return 73;
            }
            if (v < 880) {
                return 74;
            }
            if (v < 928) {
                return 75;
            }
            if (v < 976) {
                return 76;
            }
            if (v < 1024) {
                return 77;
            }
            // Levels 78..98 step by 400, from 1024 up to 9424. For example, v = 5000 gives 87
            // because 4624 <= 5000 < 5024.
            if (v < 1424) {
                return 78;
            }
            if (v < 1824) {
                return 79;
            }
            if (v < 2224) {
                return 80;
            }
            if (v < 2624) {
                return 81;
            }
            if (v < 3024) {
                return 82;
            }
            if (v < 3424) {
                return 83;
            }
            if (v < 3824) {
                return 84;
            }
            if (v < 4224) {
                return 85;
            }
            if (v < 4624) {
                return 86;
            }
            if (v < 5024) {
                return 87;
            }
            if (v < 5424) {
                return 88;
            }
            if (v < 5824) {
                return 89;
            }
            if (v < 6224) {
                return 90;
            }
            if (v < 6624) {
                return 91;
            }
            if (v < 7024) {
                return 92;
            }
            if (v < 7424) {
                return 93;
            }
            if (v < 7824) {
                return 94;
            }
            if (v < 8224) {
                return 95;
            }
            if (v < 8624) {
                return 96;
            }
            if (v < 9024) {
                return 97;
            }
            if (v < 9424) {
                return 98;
            }
            // Level 99 is wider than the 400-wide levels below it and spans 9424..10239.
            if (v < 10240) {
                return 99;
            }
            // Every v of 10240 or more is capped at 100.
            return 100;
        } else {
            // Below 256 this table is offset from the VIP one: v < 12 is level 0, and each 4 after
            // that adds one level. For example, v = 10 gives 0 here but 2 with VIP. From 256 up,
            // both tables use the same thresholds, so a change there has to be made in both.
            if (v < 12) {
                return 0;
            }
            if (v < 16) {
                return 1;
            }
            if (v < 20) {
                return 2;
            }
            if (v < 24) {
                return 3;
            }
            if (v < 28) {
                return 4;
            }
            if (v < 32) {
                return 5;
            }
            if (v < 36) {
                return 6;
            }
            if (v < 40) {
                return 7;
            }
            if (v < 44) {
                return 8;
            }
            if (v < 48) {
                return 9;
            }
            if (v < 52) {
                return 10;
            }
            if (v < 56) {
                return 11;
            }
            if (v < 60) {
                return 12;
            }
            if (v < 64) {
                return 13;
            }
            if (v < 68) {
                return 14;
            }
            if (v < 72) {
                return 15;
            }
            if (v < 76) {
                return 16;
            }
            if (v < 80) {
                return 17;
            }
            if (v < 84) {
                return 18;
            }
            if (v < 88) {
                return 19;
            }
            if (v < 92) {
                return 20;
            }
            if (v < 96) {
                return 21;
            }
            if (v < 100) {
                return 22;
            }
            if (v < 104) {
                return 23;
            }
            if (v < 108) {
                return 24;
            }
            if (v < 112) {
                return 25;
            }
            if (v < 116) {
                return 26;
            }
            if (v < 120) {
                return 27;
            }
            if (v < 124) {
                return 28;
            }
            if (v < 128) {
                return 29;
            }
            if (v < 132) {
                return 30;
            }
            if (v < 136) {
                return 31;
            }
            if (v < 140) {
                return 32;
            }
            if (v < 144) {
                return 33;
            }
            if (v < 148) {
                return 34;
            }
            if (v < 152) {
                return 35;
            }
            if (v < 156) {
                return 36;
            }
            if (v < 160) {
                return 37;
            }
            if (v < 164) {
                return 38;
            }
            if (v < 168) {
                return 39;
            }
            if (v < 172) {
                return 40;
            }
            if (v < 176) {
                return 41;
            }
            if (v < 180) {
                return 42;
            }
            if (v < 184) {
                return 43;
            }
            if (v < 188) {
                return 44;
            }
            if (v < 192) {
                return 45;
            }
            if (v < 196) {
                return 46;
            }
            if (v < 200) {
                return 47;
            }
            if (v < 204) {
                return 48;
            }
            if (v < 208) {
                return 49;
            }
            if (v < 212) {
                return 50;
            }
            if (v < 216) {
                return 51;
            }
            if (v < 220) {
                return 52;
            }
            if (v < 224) {
                return 53;
            }
            if (v < 228) {
                return 54;
            }
            if (v < 232) {
                return 55;
            }
            if (v < 236) {
                return 56;
            }
            if (v < 240) {
                return 57;
            }
            if (v < 244) {
                return 58;
            }
            if (v < 248) {
                return 59;
            }
            if (v < 252) {
                return 60;
            }
            if (v < 256) {
                return 61;
            }
            if (v < 304) {
                return 62;
            }
            if (v < 352) {
                return 63;
            }
            if (v < 400) {
                return 64;
            }
            if (v < 448) {
                return 65;
            }
            if (v < 496) {
                return 66;
            }
            if (v < 544) {
                return 67;
            }
            if (v < 592) {
                return 68;
            }
            if (v < 640) {
                return 69;
            }
            if (v < 688) {
                return 70;
            }
            if (v < 736) {
                return 71;
            }
            if (v < 784) {
                return 72;
            }
            if (v < 832) {
                return 73;
            }
            if (v < 880) {
                return 74;
            }
            if (v < 928) {
                return 75;
            }
            if (v < 976) {
                return 76;
            }
            if (v < 1024) {
                return 77;
            }
            if (v < 1424) {
                return 78;
            }
            if (v < 1824) {
                return 79;
            }
            if (v < 2224) {
                return 80;
            }
            if (v < 2624) {
                return 81;
            }
            if (v < 3024) {
                return 82;
            }
            if (v < 3424) {
                return 83;
            }
            if (v < 3824) {
                return 84;
            }
            if (v < 4224) {
                return 85;
            }
            if (v < 4624) {
                return 86;
            }
            if (v < 5024) {
                return 87;
            }
            if (v < 5424) {
                return 88;
            }
            if (v < 5824) {
                return 89;
            }
            if (v < 6224) {
                return 90;
            }
            if (v < 6624) {
                return 91;
            }
            if (v < 7024) {
                return 92;
            }
            if (v < 7424) {
                return 93;
            }
            if (v < 7824) {
                return 94;
            }
            if (v < 8224) {
                return 95;
            }
            if (v < 8624) {
                return 96;
            }
            if (v < 9024) {
                return 97;
            }
            if (v < 9424) {
                return 98;
            }
            if (v < 10240) {
                return 99;
            }
            return 100;
        }
    }

    // Strips a leading "0x" and parses the rest as a decimal integer; returns defval on any failure.
    public static int parseIntOrDefault(String str, int defval) {
        try {
            // The remainder is still read as decimal, so "0x10" yields 10 and "0xff" yields
            // defval. Only a lowercase "0x" is removed. A null str throws from startsWith, and
            // that exception is caught here, as is any out-of-int-range number; both return
            // defval.
            return Integer.valueOf(str.startsWith("0x") ? str.substring(2) : str);
        } catch (Exception e) {
        }
        return defval;
    }

    // File of one download thread: kept in a ".tmp" folder unless the download is at stage 1 or 2 and
    // the flag checked below is set; from stage 3 on, the name gets a ".txt" suffix.
    public static SmartFile getThreadFile(DownloadInfo downloadInfo, ThreadInfo threadInfo) {
        SmartFile nt = null;
        // ۦۛۛ() is checked before ۦۡۚ(), so once ۦۛۛ() is 3 or more the flag is ignored.
        // getThreadFileName uses the same check order, and both methods must keep the same order
        // so the name matches the file.
        if (downloadInfo.ۦۛۛ() >= 3) {
            String strNt = "";
            String parentPath = downloadInfo.ۦۗۛ() + "/.tmp";
            // ۦۛ۠() is used when ۦۢۙ() is true and ۦۘۗ() otherwise. The same choice appears in
            // every branch of both methods.
            String youTubeTitle = downloadInfo.ۦۢۙ() ? downloadInfo.ۦۛ۠() : downloadInfo.ۦۘۗ();
            // The tag is "v" for type 2, "a" for type 1 and empty for any other value. An untyped
            // thread therefore gets "title.3" rather than "title.v3".
            if (threadInfo.ۥۡ۬ۗ() == 2) {
                strNt = "v";
            } else if (threadInfo.ۥۡ۬ۗ() == 1) {
                strNt = "a";
            }
            // The name is youTubeTitle, a dot, the tag, then the ۦۖۧ() number. For example,
            // "clip", type 2 and number 3 give "clip.v3.txt" in "<dir>/.tmp".
            CharSequence[] object = {youTubeTitle, ".", strNt, String.valueOf(threadInfo.ۦۖۧ()), ".txt"};
            nt = new SmartFile(parentPath, TextUtils.concat(object).toString());
        } else if (downloadInfo.ۦۡۚ()) {
            String strNt = "";
            String parentPath = downloadInfo.ۦۗۛ();
            String youTubeTitle = downloadInfo.ۦۢۙ() ? downloadInfo.ۦۛ۠() : downloadInfo.ۦۘۗ();
            if (threadInfo.ۥۡ۬ۗ() == 2) {
                strNt = "v";
            } else if (threadInfo.ۥۡ۬ۗ() == 1) {
                strNt = "a";
            }
            CharSequence[] object = {youTubeTitle, ".", strNt, String.valueOf(threadInfo.ۦۖۧ())};
            nt = new SmartFile(parentPath, TextUtils.concat(object).toString());
        } else {
            String strNt = "";
            // This branch has the same folder as the first branch but no ".txt" suffix. Files made
            // while ۦۛۛ() is below 3 therefore have different names from those made at 3 or above
            // for the same thread.
            String parentPath = downloadInfo.ۦۗۛ() + "/.tmp";
            String youTubeTitle = downloadInfo.ۦۢۙ() ? downloadInfo.ۦۛ۠() : downloadInfo.ۦۘۗ();
            if (threadInfo.ۥۡ۬ۗ() == 2) {
                strNt = "v";
            } else if (threadInfo.ۥۡ۬ۗ() == 1) {
                strNt = "a";
            }
            CharSequence[] object = {youTubeTitle, ".", strNt, String.valueOf(threadInfo.ۦۖۧ())};
            nt = new SmartFile(parentPath, TextUtils.concat(object).toString());
        }
        // Every branch assigns nt, so the null starting value is never returned.
        return nt;
    }

    // Decodes a hex string into bytes; a trailing odd character is ignored.
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        }
        // Null and one-character input both return null, not an empty array, so callers must
        // handle null.
        if (str.length() < 2) {
            return null;
        }
        // Integer division drops the last character of an odd-length string. For example, "abc"
        // gives one byte, 0xab.
        byte[] digest = new byte[str.length() / 2];
        for (int i = 0; i < digest.length; i++) {
            int index = i * 2;
            // Each pair is read as base 16 and narrowed to a byte, so "ff" becomes -1. For
            // example, "0aff" gives {10, -1}. A non-hex pair makes parseInt throw
            // NumberFormatException, which is not caught here.
            digest[i] = (byte) Integer.parseInt(str.substring(index, index + 2), 16);
        }
        return digest;
    }

    // Name of one download thread's file, built the same way as in getThreadFile.
    public static String getThreadFileName(DownloadInfo downloadInfo, ThreadInfo threadInfo) {
        // The checks run in the same order as in getThreadFile, so this returns exactly the last
        // path segment that getThreadFile would build. Only the ".txt" suffix depends on ۦۛۛ()
        // here; the ".tmp" folder choice is left out.
        if (downloadInfo.ۦۛۛ() >= 3) {
            String strNt = "";
            String youTubeTitle = downloadInfo.ۦۢۙ() ? downloadInfo.ۦۛ۠() : downloadInfo.ۦۘۗ();
            if (threadInfo.ۥۡ۬ۗ() == 2) {
                strNt = "v";
            } else if (threadInfo.ۥۡ۬ۗ() == 1) {
                strNt = "a";
            }
            CharSequence[] object = {youTubeTitle, ".", strNt, String.valueOf(threadInfo.ۦۖۧ()), ".txt"};
            return TextUtils.concat(object).toString();
        }
        // Below 3 the flag decides nothing about the name itself. This branch and the fallback
        // below build the same string; the flag only changes the folder in getThreadFile.
        if (downloadInfo.ۦۡۚ()) {
            String strNt = "";
            String youTubeTitle = downloadInfo.ۦۢۙ() ? downloadInfo.ۦۛ۠() : downloadInfo.ۦۘۗ();
            if (threadInfo.ۥۡ۬ۗ() == 2) {
                strNt = "v";
            } else if (threadInfo.ۥۡ۬ۗ() == 1) {
                strNt = "a";
            }
            CharSequence[] object = {youTubeTitle, ".", strNt, String.valueOf(threadInfo.ۦۖۧ())};
            return TextUtils.concat(object).toString();
        }
        String strNt = "";
        String youTubeTitle = downloadInfo.ۦۢۙ() ? downloadInfo.ۦۛ۠() : downloadInfo.ۦۘۗ();
        if (threadInfo.ۥۡ۬ۗ() == 2) {
            strNt = "v";
        } else if (threadInfo.ۥۡ۬ۗ() == 1) {
            strNt = "a";
        }
        CharSequence[] object = {youTubeTitle, ".", strNt, String.valueOf(threadInfo.ۦۖۧ())};
        return TextUtils.concat(object).toString();
    }

}
