/*
 * Maps sticker names written in parentheses, such as "(cake)", to a full-size and a small drawable
 * resource ID, and pulls such tags out of event description text. The constructor walks names and
 * drawableids in step and fills one HashMap with "(name)" and "(name)_small" keys. getName builds
 * the same key from an index, and getResID reads it back. getDescriptionInfo finds keys inside
 * text and writes the sticker, the anniversary flag and the stripped text into a DescriptionInfo.
 * A single lazily created instance holds the map.
 */
package com.almero.util;

import android.text.TextUtils;
import android.util.Log;

import com.almero.app.aotcalendar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StickerInfo {

    private static final String TAG = "StickerIcon";
    private static final boolean DEBUG = true;

    /**
     * This is an index into names and drawableids: names[17] is "cake", so getName(17) returns
     * "(cake)".
     */
    public final static int STICKER_ANNIVERSARY_DEFAULT = 17;  //index of anniversary
    public static final String start = "(";
    public static final String end = ")";
    public static final String ANNIVERSARY_TAG = "(anniv)";

    /**
     * Position i pairs with row i of drawableids, and both arrays hold 31 entries. Keep them equal
     * in length and order, or the constructor reads past the drawable table or attaches icons to
     * the wrong name.
     */
    private static final String names[] = new String[] {
        "none",
        "sports",
        "music",
        "painting",
        "umbrella",
        "book",
        "movie",
        "picnic",
        "study",
        "lipstic",
        "air balloon",
        "check",
        "O",
        "star",
        "airplane",
        "car",
        "subway",
        "cake",
        "wedding",
        "balloon",
        "love",
        "d-day",
        "present",
        "beer",
        "food",
        "coffee",
        "bank",
        "hospital",
        "building",
        "bag",
        "school"
    };

    /**
     * Each row is {full-size drawable, small drawable}; row 0 uses the same drawable for both.
     */
    private static final int[][] drawableids = new int[][] {
        {
            R.drawable.icon_sticker_add, R.drawable.icon_sticker_add
        },

        {
            R.drawable.icon_sticker_activity_01, R.drawable.icon_sticker_activity_small_01
        },

        {
            R.drawable.icon_sticker_activity_02, R.drawable.icon_sticker_activity_small_02
        },

        {
            R.drawable.icon_sticker_activity_03, R.drawable.icon_sticker_activity_small_03
        },

        {
            R.drawable.icon_sticker_activity_04, R.drawable.icon_sticker_activity_small_04
        },
        
        {
            R.drawable.icon_sticker_activity_05, R.drawable.icon_sticker_activity_small_05
        },
        
        {
            R.drawable.icon_sticker_activity_06, R.drawable.icon_sticker_activity_small_06
        },
         
        {
            R.drawable.icon_sticker_activity_07, R.drawable.icon_sticker_activity_small_07
        },
         
        {
            R.drawable.icon_sticker_activity_08, R.drawable.icon_sticker_activity_small_08
        },
         
        {
            R.drawable.icon_sticker_activity_09, R.drawable.icon_sticker_activity_small_09
        },
         
        {
            R.drawable.icon_sticker_activity_10, R.drawable.icon_sticker_activity_small_10
        },
         
        {
            R.drawable.icon_sticker_emphasis_01, R.drawable.icon_sticker_emphasis_small_01
        },
         
        {
            R.drawable.icon_sticker_emphasis_02, R.drawable.icon_sticker_emphasis_small_02
        },
         
        {
            R.drawable.icon_sticker_emphasis_03, R.drawable.icon_sticker_emphasis_small_03
        },
         
        {
            R.drawable.icon_sticker_etc_01, R.drawable.icon_sticker_etc_small_01
        },
         
        {
            R.drawable.icon_sticker_etc_02, R.drawable.icon_sticker_etc_small_02
        },
        
        {
            R.drawable.icon_sticker_etc_03, R.drawable.icon_sticker_etc_small_03
        },
        
        {
            R.drawable.icon_sticker_event_01, R.drawable.icon_sticker_event_small_01
        },
        
        {
            R.drawable.icon_sticker_event_02, R.drawable.icon_sticker_event_small_02
        },
        
        {
            R.drawable.icon_sticker_event_03, R.drawable.icon_sticker_event_small_03
        },
        
        {
            R.drawable.icon_sticker_event_04, R.drawable.icon_sticker_event_small_04
        },
        
        {
            R.drawable.icon_sticker_event_05, R.drawable.icon_sticker_event_small_05
        },
        
        {
            R.drawable.icon_sticker_event_06, R.drawable.icon_sticker_event_small_06
        },
        
        {
            R.drawable.icon_sticker_food_01, R.drawable.icon_sticker_food_small_01
        },
         
        {
            R.drawable.icon_sticker_food_02, R.drawable.icon_sticker_food_small_02
        },
        
        {
            R.drawable.icon_sticker_food_03, R.drawable.icon_sticker_food_small_03
        },
         
        {
            R.drawable.icon_sticker_to_do_01, R.drawable.icon_sticker_to_do_small_01
        },
        
        {
            R.drawable.icon_sticker_to_do_02, R.drawable.icon_sticker_to_do_small_02
        },
        
        {
            R.drawable.icon_sticker_to_do_03, R.drawable.icon_sticker_to_do_small_03
        },
        
        {
            R.drawable.icon_sticker_to_do_04, R.drawable.icon_sticker_to_do_small_04
        },
        
        {
            R.drawable.icon_sticker_to_do_05, R.drawable.icon_sticker_to_do_small_05
        },
    };

    /**
     * Created on the first getInstance call rather than when the class loads.
     */
    public static StickerInfo mInstance = null;

    private HashMap<String, Integer> map = new HashMap<String, Integer>();

    /**
     * Example: at i=15 the map gets "(car)" -> icon_sticker_etc_02 and "(car)_small" ->
     * icon_sticker_etc_small_02.
     */
    StickerInfo() {
        int i=0;
        for(String name : names) {
            map.put(StickerInfo.start+name+StickerInfo.end, drawableids[i][0]);
            map.put(StickerInfo.start+name+StickerInfo.end+"_small", drawableids[i][1]);
            
            i++;
        }
    }
    
    public static StickerInfo getInstance() {
        if(mInstance==null)
            mInstance = new StickerInfo();
        
        return mInstance;
    }
    
    int getCount() {
        return names.length;
    }

    /**
     * The name must carry its parentheses, as getName returns it. For a name missing from the map,
     * map.get returns null, and unboxing that into int throws NullPointerException.
     */
    public int getResID(String stickername, boolean isSmall) {
        int resid;

        if(!isSmall) {
            resid = map.get(stickername);
        } else {
            resid = map.get(stickername+"_small");
        }
        
        return resid;
    }
    
    /**
     * Returns null for an index outside 0 to names.length-1. Otherwise it returns the
     * parenthesised map key; for example, getName(0) gives "(none)".
     */
    public String getName(int selected) {
        if(selected<0 || selected>=names.length) {
            return null;
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append(StickerInfo.start);
        sb.append(names[selected]);
        sb.append(StickerInfo.end);
        
        return sb.toString();
    }
    
    /**
     * Leaves info untouched when origDescription is null. This method sets info's fields but never
     * clears them, so a DescriptionInfo reused across calls keeps any earlier anniversary flag or
     * sticker.
     */
    public void getDescriptionInfo(String origDescription, DescriptionInfo info)
    {
        if(null != origDescription)
        {
            Log.d(TAG, "original description = "+origDescription);

            List<String> matchList = new ArrayList<String>();
            // The lazy .*? makes each match stop at the first closing parenthesis. group() keeps
            // the parentheses, so each match compares directly against map keys and
            // ANNIVERSARY_TAG.
            String reg = "\\((.*?)\\)";

            Log.d(TAG, "reg = "+reg);
            Pattern regex = Pattern.compile(reg);

            Matcher regexMatcher = regex.matcher(origDescription);
            while (regexMatcher.find()) {
                Log.d(TAG, "find = "+regexMatcher.group());
                // "(anniv)" is not built from names, so it only sets the flag and is never added
                // to matchList.
                if(TextUtils.equals(regexMatcher.group(), StickerInfo.ANNIVERSARY_TAG))
                {
                    info.setAnniversary(true);
                }
                    
                if(map.containsKey(regexMatcher.group())) {
                    Log.d(TAG, "add to list");

                    matchList.add(regexMatcher.group());
                }

            }

            // Only the first recognised sticker is stored; later ones are just logged and remain
            // in the description text.
            for(int i=0;i<matchList.size();i++ ) {
                Log.d(TAG, matchList.get(i));

                if(i==0) {
                    info.setSticker(matchList.get(0));
                }
            }

            String removedAnniversary = null;

            // String.replace removes every occurrence, not just the first. Example: "(cake)Party
            // (anniv)" gives anniversary true, sticker "(cake)" and description "Party ".
            if(info.getAnniversary())
            {
                removedAnniversary = origDescription.replace(StickerInfo.ANNIVERSARY_TAG, "");
                info.setDescription( removedAnniversary );
            }

            // When the anniversary tag was stripped, the sticker tag is removed from that stripped
            // text, so both tags end up gone from the stored description.
            if(info.getSticker()!=null)
            {
                if(removedAnniversary!=null)
                {
                    info.setDescription( removedAnniversary.replace(info.getSticker(), "") );
                }
                else
                {
                    info.setDescription( origDescription.replace(info.getSticker(), "") );
                }
            }
            else
            {
                if(removedAnniversary!=null)
                {
                    info.setDescription(removedAnniversary);
                }
                else
                {
                    info.setDescription(origDescription);
                }
            }


            Log.d(TAG, "isAnniversary = "+info.getAnniversary());
            Log.d(TAG, "sticker = "+info.getSticker());
            Log.d(TAG, "description = "+info.getDescription());
        }

    }

}
