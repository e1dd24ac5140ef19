/*
 * Stand-in for fr.ganfra.materialspinner.MaterialSpinner (a Material-styled spinner widget), which
 * is not served on Maven Central. This is not the real library: it is a plain AppCompatSpinner,
 * usable from XML, and the app calls only setAdapter and setOnItemSelectedListener on it. It has
 * no hint, so positions map 1:1 onto the adapter.
 */
package fr.ganfra.materialspinner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class MaterialSpinner extends AppCompatSpinner {

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
