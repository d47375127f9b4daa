// Stand-in for MPAndroidChart's Description: only its on/off switch and text size; the stand-in
// chart draws no description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
