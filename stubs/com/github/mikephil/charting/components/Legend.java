// Stand-in for MPAndroidChart's Legend: whether to draw a colour key of the data sets, and its
// text size.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
