package dns.host.server.change.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain Button for layouts; no font is set.
 */
public class TypefacedButton extends Button {

    public TypefacedButton(Context context) {
        super(context);
    }

    public TypefacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
