/*
 * Two-way lookup between NIT id strings and names, held in two fixed tables of id-name pairs. Both
 * lookups scan SO_NIT_TABLE first, then SO_NIT_DIGITAL_TABLE, and return the first match or null.
 */
package com.fenrotix.smartrcu.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookup table between NIT ids and SO names
 *
 */
public class NitTable {
    private static final String DEFAULT_NITID = "21";
    private static String [][] SO_NIT_TABLE = new String[][]{
        {"20","金頻道"},
        {"21","新台北"},
        {"22","大安文山"},
        {"23","陽明山"},
        {"24","全聯"},
        {"25","新唐城"},
        {"26","北桃園"},
        {"27","新竹振道"},
        {"28","豐盟"},
        {"29","新頻道"},
        {"30","南天"},
        {"31","觀昇"},
        {"32","屏南"},
        {"1","永佳樂"},
        {"2","紅樹林"},
        {"3","觀天下"},
        {"4","聯禾"},
        {"5","鳳信"},
        {"6","大新店"}
    };

    /**
     * The ids here are the first table's ids plus 300 for the same names, for example 20 and 320.
     * After those come two extra ids that share one name.
     */
    private static String [][] SO_NIT_DIGITAL_TABLE = new String[][]{
        {"320","金頻道"},
        {"321","新台北"},
        {"322","大安文山"},
        {"323","陽明山"},
        {"324","全聯"},
        {"325","新唐城"},
        {"326","北桃園"},
        {"327","新竹振道"},
        {"328","豐盟"},
        {"329","新頻道"},
        {"330","南天"},
        {"331","觀昇"},
        {"332","屏南"},
        {"301","永佳樂"},
        {"302","紅樹林"},
        {"303","觀天下"},
        {"304","聯禾"},
        {"305","鳳信"},
        {"306","大新店"},           
        {"88","測試用"},
        {"99","測試用"}
    };

    public static String getDefaultNitID() {
        return DEFAULT_NITID;
    }

    public static String getSoByNit(String nit){
        // Matching calls equals on the table entry, so a null nit finds nothing and returns null.
        // The match is exact, so "021" does not match "21".
        for (String[] nit_arr : SO_NIT_TABLE) if(nit_arr[0].equals(nit)) return nit_arr[1];
        for (String[] nit_arr : SO_NIT_DIGITAL_TABLE) if(nit_arr[0].equals(nit)) return nit_arr[1];
        return null;
    }

    public static String getNitBySo(String so){
        // Every name in the first table also appears in the digital table, so this returns the
        // shorter id: the name paired with "321" gives "21". The name shared by "88" and "99"
        // gives "88".
        for (String[] nit_arr : SO_NIT_TABLE) if(nit_arr[1].equals(so)) return nit_arr[0];
        for (String[] nit_arr : SO_NIT_DIGITAL_TABLE) if(nit_arr[1].equals(so)) return nit_arr[0];
        return null;      
    }

    public static List<String> getSoListV2() {
        List<String> translate = new ArrayList<String>();
        // Only the first table is listed, giving 19 names in table order; the two extra digital
        // entries are not included.
        for (String[] nit_arr : SO_NIT_TABLE) translate.add(nit_arr[1]);
        return translate;
    }
}
