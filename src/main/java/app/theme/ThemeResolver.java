/*
 * Returns a context wrapped in the theme named by the first styleAttrs entry, or the original
 * context when that theme id is zero or the context is already an e_2 whose a equals it.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import l.e_2;

public abstract class ThemeResolver {
   public static final int[] themeAttrs = new int[]{16842752, 2130904039};
   public static final int[] styleAttrs = new int[]{2130903711};

   public static Context resolveThemedContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      TypedArray ta = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
      int themeId = ta.getResourceId(0, 0);
      // Recycled before the variable is reused for the second attribute lookup.
      ta.recycle();
      boolean wasWrapped = false;
      if (context instanceof e_2) {
         wasWrapped = ((e_2)context).a == themeId;
      }

      if (themeId != 0 && !wasWrapped) {
         e_2 themedContext = new e_2(context, themeId);
         ta = context.obtainStyledAttributes(attrs, themeAttrs);
         int androidThemeId = ta.getResourceId(0, 0);
         int appThemeId = ta.getResourceId(1, 0);
         ta.recycle();
         // Example: if themeAttrs index 0 is unset and index 1 names a style, that style is
         // applied; if both are unset, the wrapper carries only themeId.
         if (androidThemeId == 0) {
            androidThemeId = appThemeId;
         }

         if (androidThemeId != 0) {
            themedContext.getTheme().applyStyle(androidThemeId, true);
         }

         return themedContext;
      } else {
         return context;
      }
   }
}
