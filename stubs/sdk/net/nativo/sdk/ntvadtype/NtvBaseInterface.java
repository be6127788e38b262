// Stand-in for the Nativo ads SDK (not served): every ad request answers onFail (no fill).
package net.nativo.sdk.ntvadtype;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public interface NtvBaseInterface {
    int getLayout(Context context);

    void bindViews(View view);

    View getAdContainerView();

    TextView getTitleLabel();

    TextView getAuthorNameLabel();

    ImageView getAuthorImageView();

    ImageView getPreviewImageView();

    TextView getPreviewTextLabel();

    TextView getDateLabel();

    String formatDate(Date date);
}
