/*
 * A ListView for the event popup that, when built from layout attributes, uses single-choice mode,
 * a vertical scrollbar, a cache color hint from resources and no dividers.
 */
package com.almero.app.aotcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MonthEventListPopupView extends ListView {

    private Context mContext;

    public MonthEventListPopupView(Context context, AttributeSet attrset) {
        super(context, attrset);
    
        mContext = context;
        
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setVerticalScrollBarEnabled(true);
        setCacheColorHint(mContext.getResources().getColor(R.color.agenda_item_not_selected));
        setDivider(null);
        setDividerHeight(0);
      }
}
