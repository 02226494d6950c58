/*
 * Builds one DialogBasic per builder, hands it the template at once and passes click listeners
 * through in chained calls. The config is attached as arguments under DialogBasic.PARAM_TAG only
 * when show runs.
 */
package com.brivitor.sdk.base.uibase.dialog.helper;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.brivitor.sdk.base.uibase.dialog.config.DialogConfig;
import com.brivitor.sdk.base.uibase.dialog.template.DialogTemplate;

public final class DialogBuilder<T extends DialogConfig, D extends DialogTemplate> {

    public T config;
    public DialogBasic<D> dialog;

    public DialogBuilder(@NonNull T config, @NonNull D template) {
        dialog = new DialogBasic<>();
        this.config = config;
        dialog.setTemplate(template);
    }

    private Bundle buildArguments() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DialogBasic.PARAM_TAG, config);
        return bundle;
    }

    public DialogBasic<D> show(FragmentActivity activity) {
        // Arguments are built at show time, so changes made to config before show are included.
        dialog.setArguments(buildArguments());
        // The fragment tag is the builder's simple class name, "DialogBuilder", for every dialog
        // shown this way.
        dialog.show(activity.getSupportFragmentManager(), this.getClass().getSimpleName());
        return dialog;
    }

    public DialogBuilder<T, D> setClickListener1(DialogBasic.DialogClickListener clickListener1) {
        dialog.setClickListener1(clickListener1);
        return this;
    }

    public DialogBuilder<T, D> setClickListener2(DialogBasic.DialogClickListener clickListener2) {
        dialog.setClickListener2(clickListener2);
        return this;
    }
}
