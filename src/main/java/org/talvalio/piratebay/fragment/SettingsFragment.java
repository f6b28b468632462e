/*
 * Lets the user switch the app language between Russian and English with a spinner. The spinner
 * first shows the language that Settings reports as current. Choosing an entry stores its code in
 * Settings and, if it differs from the language in use before, asks the user to restart the app. A
 * missing Settings or localization opens a generic error dialog instead.
 */
package org.talvalio.piratebay.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.settings.Settings;

public class SettingsFragment extends BasicFragment {

    private static SettingsFragment instance;
    private static String LOG_TAG = "settingsFgt";

    /**
     * Lazily creates the shared instance on the first call and returns it afterwards.
     */
    public static SettingsFragment getInstance() {
        if (instance == null) {
            instance = new SettingsFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_settings,
                container,
                false);
        TextView captionSelectLanguage = inflatedView.findViewById(R.id.captionSelectLanguage);
        captionSelectLanguage.setText(App.t("T_SELECT_LANGUAGE"));

        Spinner spinner = inflatedView.findViewById(R.id.spinner_langs);

        final LangsAdapter adapter = new LangsAdapter(
                inflatedView.getContext(),
                R.layout.spinner_language_item
        );

        // The add order fixes the positions the selection code below relies on: Russian at 0,
        // English at 1.
        adapter.add(new LanguageType("Русский", "ru"));
        adapter.add(new LanguageType("English", "en"));

        spinner.setAdapter(adapter);

        AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner also calls this for the initial selection on first layout; the chosen
                // code then matches the current language, so no dialog appears.
                LanguageType type = adapter.getItem(position);
                if (type != null) {
                    if (Settings.instance() != null &&
                            Settings.instance().getLocalization() != null) {

                        // Read before setLanguage, so the comparison is against the language in
                        // use before this choice.
                        String lang = Settings.instance().getLocalization().currentLang();

                        Settings.instance().setLanguage(type.getCode());

                        // Compares the hash codes of the two codes. For example, current "ru" and
                        // chosen "en" have different hashes, so the restart dialog opens; choosing
                        // "ru" again stores it but opens nothing.
                        if (lang.hashCode() != type.getCode().hashCode()) {
                            restartApplicationDialog();
                        }
                    } else {
                        App.somethingWrongDialog(getActivity());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing
            }
        };

        Settings settings = Settings.instance();

        if (settings != null && settings.getLocalization() != null) {
            // Any language other than "ru" selects English; without Settings the spinner keeps its
            // default first entry.
            if (settings.getLocalization().currentLang().equals("ru")) {
                spinner.setSelection(0);
            } else {
                spinner.setSelection(1);
            }
        }

        spinner.setOnItemSelectedListener(itemSelectedListener);

        return inflatedView;
    }

    /**
     * Pairs a display name with a language code; the constructor replaces the field defaults.
     */
    class LanguageType {
        private String text = "English";

        public String getText() {
            return text;
        }

        public String getCode() {
            return code;
        }

        private String code = "en";
        public LanguageType(String text, String code) {
            this.text = text;
            this.code = code;
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, whose only button starts the app's launch intent
     * with FLAG_ACTIVITY_CLEAR_TOP. The Material alert theme is used from API 21 on, and the
     * default theme below that.
     */
    void restartApplicationDialog() {

        // Captured once as final, so the button listener uses the same Context.
        final Context context = getActivity();

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21){
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(App.t("T_DIALOG_RESTART_APP_TITLE"))
                .setMessage(App.t("T_DIALOG_RESTART_APP_DESCRIPTION"))
                .setCancelable(false)
                .setPositiveButton(App.t("T_DIALOG_RESTART_BTN"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = context.getPackageManager()
                                        .getLaunchIntentForPackage( context.getPackageName() );
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }


    /**
     * Spinner adapter with no initial list; items come from add calls, and each row shows the
     * LanguageType's text in R.id.txt.
     */
    private class LangsAdapter extends ArrayAdapter<LanguageType> {
        private int layout;
        LayoutInflater inflater;
        private LangsAdapter(@NonNull Context context, @LayoutRes int resource) {
            super(context, resource);
            layout = resource;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void add(@Nullable final LanguageType object) {
            super.add(object);
        }

        @Nullable
        @Override
        public LanguageType getItem(int position) {
            return super.getItem(position);
        }

        @NonNull
        @Override
        public View getView(int position,
                            @Nullable View convertView,
                            @NonNull ViewGroup parent) {
            // Inflates a new row on every call, ignoring convertView.
            View view = inflater.inflate(layout, parent, false);
            TextView textView = view.findViewById(R.id.txt);
            LanguageType item = getItem(position);
            textView.setText(item.getText());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown list uses the same layout as the closed spinner.
            return getView(position, convertView, parent);
        }
    }

}
