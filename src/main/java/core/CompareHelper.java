package core;

import java.util.Comparator;

/**
 * Natural ("alphanum") order for names and titles: runs of digits compare by their numeric value, so
 * "file2" sorts before "file10"; the rest compares without regard to case. Null sorts first.
 */
public class CompareHelper implements Comparator<String> {

    public CompareHelper() {
    }

    @Override
    public int compare(String first, String second) {
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        int i = 0;
        int j = 0;
        int len1 = first.length();
        int len2 = second.length();
        while (i < len1 && j < len2) {
            char c1 = first.charAt(i);
            char c2 = second.charAt(j);
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                int start1 = i;
                int start2 = j;
                while (i < len1 && Character.isDigit(first.charAt(i))) {
                    i++;
                }
                while (j < len2 && Character.isDigit(second.charAt(j))) {
                    j++;
                }
                // Leading zeros do not count for the value; the longer run of significant digits
                // is the larger number.
                int nz1 = start1;
                while (nz1 < i - 1 && first.charAt(nz1) == '0') {
                    nz1++;
                }
                int nz2 = start2;
                while (nz2 < j - 1 && second.charAt(nz2) == '0') {
                    nz2++;
                }
                int digits1 = i - nz1;
                int digits2 = j - nz2;
                if (digits1 != digits2) {
                    return digits1 < digits2 ? -1 : 1;
                }
                for (int k = 0; k < digits1; k++) {
                    char d1 = first.charAt(nz1 + k);
                    char d2 = second.charAt(nz2 + k);
                    if (d1 != d2) {
                        return d1 < d2 ? -1 : 1;
                    }
                }
                // Same value: fewer leading zeros first.
                if ((i - start1) != (j - start2)) {
                    return (i - start1) < (j - start2) ? -1 : 1;
                }
            } else {
                if (c1 != c2) {
                    char u1 = Character.toLowerCase(Character.toUpperCase(c1));
                    char u2 = Character.toLowerCase(Character.toUpperCase(c2));
                    if (u1 != u2) {
                        return u1 < u2 ? -1 : 1;
                    }
                }
                i++;
                j++;
            }
        }
        if (i < len1) {
            return 1;
        }
        if (j < len2) {
            return -1;
        }
        // Equal without regard to case: the plain order keeps the result stable.
        return Integer.signum(first.compareTo(second));
    }

    public int compareStrings(String first, String second) {
        return compare(first, second);
    }

    public int compareNames(String first, String second) {
        return compare(first, second);
    }
}
