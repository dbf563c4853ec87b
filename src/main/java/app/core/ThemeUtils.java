/*
 * Reads values from the context's theme and handles the soft keyboard for dialogs and windows.
 * Each attribute reader obtains a one-attribute TypedArray, reads index 0 with a fallback, and
 * recycles the array in a finally block even when the read throws. The color readers feed
 * createColorStateList, which pairs a color with a 40% alpha copy for the disabled state. The
 * keyboard helpers find a window token or input field and hide or show the input method.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public abstract class ThemeUtils {
 public static void hideSoftInput(MaterialDialog dialog) {
// Every Throwable is caught, so a dialog without a view or context never makes hiding the keyboard
// fail the caller.
try {
InputMethodManager inputMethodManager = (InputMethodManager) dialog.getContext().getSystemService("input_method");
if (inputMethodManager != null) {
View currentFocus = dialog.getCurrentFocus();
IBinder token;
// Prefers the focused child's token and falls back to the dialog view's window.
if (currentFocus != null) {
    token = currentFocus.getWindowToken();
} else {
token = dialog.getView().getWindowToken();
}

// A view that is not attached has no token, and then nothing is hidden.
if (token != null) {
inputMethodManager.hideSoftInputFromWindow(token, 0);
}
}

}
catch (Throwable ignored)
{
}

}
 /**
  * Unlike the dialog variant this has no try/catch, so exceptions reach the caller.
  */
 public static void hideSoftInput(Window window) {
      InputMethodManager inputMethodManager = (InputMethodManager) window.getContext().getSystemService("input_method");
      if (inputMethodManager != null) {
         IBinder token = window.getDecorView().getWindowToken();
         if (token != null) {
            inputMethodManager.hideSoftInputFromWindow(token, 0);
         }
      }

   }
  public static void focusAndShowKeyboard(DialogInterface di, MaterialDialog.Builder builder) {
MaterialDialog dialog = (MaterialDialog) di;
// Only dialogs that have an input field get focus and a keyboard.
if (dialog.getInputEditText() == null) {
return;
} else {
// The runnable is posted to the view's message queue, so focus and the keyboard are requested
// later on the UI thread instead of inside this call.
dialog.getInputEditText().post(new Runnable() {
 @Override
 public void run() {
dialog.getInputEditText().requestFocus();
InputMethodManager inputMethodManager = (InputMethodManager) builder.getContext().getSystemService("input_method");
if (inputMethodManager != null) {
inputMethodManager.showSoftInput(dialog.getInputEditText(), 1);
}

}});
}
}
 public static void setBackground(View view, Drawable drawable) {
         view.setBackground(drawable);

   }
   public static boolean getBoolean(Context context, int res) {
      return getBoolean(context, res, false);
   }
/**
 * Returns defaultValue when the theme does not define res.
 */
public static boolean getBoolean(Context context, int res, boolean defaultValue) {
TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{res});

try {
return array.getBoolean(0, defaultValue);
} finally {
array.recycle();
}

}
 /**
  * Returns 0 when the theme lacks the attribute.
  */
 public static int getColor(Context context, int res) {
return getColor(context, res, 0);

} 
 /** The color the theme attribute res stands for, 0 when the theme has none. */
 public static int resolveAttr(Context context, int res) {
     return getColor(context, res, 0);
 }
 /** The color of the theme attribute res, or defaultValue when the theme has none. */
 public static int resolveColor(Context context, int res, int defaultValue) {
     return getColor(context, res, defaultValue);
 }
  /**
   * Resolves references through the theme; the result is null when the attribute does not resolve
   * to a string.
   */
  public static String resolveString(Context ctx, int res) {
      TypedValue value = new TypedValue();
      ctx.getTheme().resolveAttribute(res, value, true);
      return (String) value.string;
   }
 /**
  * -1 is the fallback when the theme defines no such dimension.
  */
 public static int getDimensionPixelSize(Context ctx, int res) {
      return getDimensionPixelSize(ctx, res, -1);
   }
 public static Drawable getDrawable(Context context, int res) {
         return getDrawable(context, res, (Drawable)null);
   }
   public static Drawable getDrawable(Context context, int res, Drawable defaultValue) {
   Drawable d;
      TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{res});

      try {
 d = array.getDrawable(0);
        
         // defaultValue is used only when the theme gives no drawable; with a null default the
         // result is d, which may be null.
         return d != null || defaultValue == null ? d : defaultValue;
      } finally {
         array.recycle();
      }

   }
    public static int getColor(Context context, int res, int defaultValue) {
      TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{res});

      try {
         return array.getColor(0, defaultValue);
      } finally {
         array.recycle();
      }

   }
 public static int getDimensionPixelSize(Context context, int res, int defaultValue) {
 TypedArray array;
      array = context.getTheme().obtainStyledAttributes(new int[]{res});

      try {
         return array.getDimensionPixelSize(0, defaultValue);
      } finally {
         array.recycle();
      }

   }
 public static TextAlignment getTextAlignment(Context context, int res, TextAlignment defaultValue) {

         TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{res});

         try {
            // The default is turned into its index so that a missing attribute maps back through
            // the switch: a default of END gives 2, which yields END.
            int index = array.getInt(0, toIndex(defaultValue));
            TextAlignment alignment;
            switch (index) {
               case 1:
                  alignment = TextAlignment.CENTER;
                  break;
               case 2:
                  alignment = TextAlignment.END;
                  break;
      
               default:
                  // Any index other than 1 or 2, 0 included, returns START here; the finally block
                  // still recycles the array.
                  return TextAlignment.START;
            }

            return alignment;
         } finally {
            array.recycle();
         }

   }
/**
 * Inverse of the switch in getTextAlignment: CENTER maps to 1, END to 2, and anything else to 0. A
 * null alignment throws NullPointerException from the switch.
 */
public static int toIndex(TextAlignment alignment) {
   switch (alignment) {
      case CENTER:
         return 1;
      case END:
         return 2;
      default:
         return 0;
   }
}
public static int withAlpha(int color, float alpha) {
    // Scales only the alpha channel and rounds. An opaque color (alpha 255) with 0.4 gets alpha
    // round(102.0) = 102.
    return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
}
public static ColorStateList createColorStateList(Context context, int color) {
    int primaryColor = getColor(context, android.R.attr.textColorPrimary);
    // A color of 0 counts as unset and is replaced by the theme's primary text color, so fully
    // transparent black cannot be requested.
    if (color == 0) {
        color = primaryColor;
    }

    // States are matched in order: the not-enabled entry wins for disabled views, and the empty
    // set matches every other state.
    int[][] userEnabled = {new int[]{-android.R.attr.state_enabled}, new int[0]};
    int[] colors = new int[]{withAlpha(color, 0.4F), color};
       return new ColorStateList(userEnabled, colors);

}
public static ColorStateList getColorStateList(Context context, int res, ColorStateList defaultValue) {
    TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{res});
    try {
        TypedValue value = array.peekValue(0);
        if (value != null) {
            // color integer types resolve to a generated state list
            if (value.type >= 28 && value.type <= 31) {
                return createColorStateList(context, value.data);
            } else {
                // Other value types, such as a color state list resource, are loaded directly; a
                // null result falls back to defaultValue.
                ColorStateList list = array.getColorStateList(0);
                if (list != null) {
                    return list;
                } else {
                    return defaultValue;
                }
            }
        } else {
            return defaultValue;
        }
    } finally {
        array.recycle();
    }

}
public static int getColorRes(
    Context context,
    int color
)
{
// color is used as a color resource id and resolved through the context's current theme.
return context.getColor(color);
}
}
