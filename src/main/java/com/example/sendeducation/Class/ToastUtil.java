/*
 * A toast drawn from a layout of the app instead of the system style. The layout must hold a
 * TextView with the id tv_toast, which gets the text; show() displays it for a short time in the
 * middle of the screen.
 */
package com.example.sendeducation.Class;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sendeducation.R;

public class ToastUtil {

    private Toast toast;

    public ToastUtil(Activity activity, int layoutRes, String text) {
        View view = LayoutInflater.from(activity).inflate(layoutRes, null);
        TextView tv_toast = view.findViewById(R.id.tv_toast);
        tv_toast.setText(text);
        // The application context keeps the toast alive when the caller finishes right after.
        toast = new Toast(activity.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void show() {
        toast.show();
    }
}
