/*
 * Loads the bundled config.json asset and turns it into a network record with its menu modules,
 * optional gameday ad and registration fields. It saves that as the current network, then opens
 * MainActivity and closes itself. Gson fills only fields marked with Expose, while org.json reads
 * the raw tree for the parts Gson needs help with. A missing, empty or malformed config skips
 * saving but still leads to MainActivity.
 */
package com.jalmevia.master;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalmevia.master.models.SFExperienceModule;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.models.SFNetworkInfo;
import com.jalmevia.master.models.SFRegistrationMeta;
import com.jalmevia.master.models.SFTicketmasterModule;
import com.jalmevia.master.util.SFPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        String configString = loadConfigFromJSON(this);

        if (configString != null && configString.length() > 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(configString);

                // Only Expose-annotated fields are filled, so the same JSON text can be parsed
                // into both SFNetwork and SFNetworkInfo, each taking its own fields.
                Gson gson = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create();
                SFNetwork newNetwork = gson.fromJson(configString, SFNetwork.class);
                SFNetworkInfo newNetworkInfo = gson.fromJson(configString, SFNetworkInfo.class);

                // Parse modules
                if (!jsonObject.isNull("menu_config")) {

                    List<SFModule> modules = new ArrayList<>();
                    JSONObject jsonModule;
                    JSONArray jsonModuleArray = jsonObject.optJSONArray("menu_config");
                    SFModule newModule;
                    // optJSONObject gives the tree for checking api_params while optString gives
                    // the element's JSON text for Gson, so each entry is read from the same source
                    // twice.
                    for (int i = 0; i < jsonModuleArray.length(); i++) {
                        jsonModule = jsonModuleArray.optJSONObject(i);
                        newModule = gson.fromJson(jsonModuleArray.optString(i), SFModule.class);

                        // Backup api_params if Gson is unable to parse it
                        if (!jsonModule.isNull("api_params") && jsonModule.optJSONObject("api_params") instanceof JSONObject) {
                            // api_params is kept as its JSON text so the object form is not lost.
                            newModule.setApiParams(jsonModule.optJSONObject("api_params").toString());
                        }

                        // Names are compared ignoring case against string resources; a match is
                        // parsed again as the richer subclass so its extra fields are filled, and
                        // any other name stays a plain SFModule.
                        if (newModule.getModuleName().equalsIgnoreCase(mContext.getString(R.string.module_name_tm_presence))) {
                            SFTicketmasterModule ticketmasterModule = gson.fromJson(jsonModuleArray.optString(i), SFTicketmasterModule.class);
                            modules.add(ticketmasterModule);
                        } else if (newModule.getModuleName().equalsIgnoreCase(mContext.getString(R.string.module_name_experience_sdk))) {
                            SFExperienceModule experienceModule = gson.fromJson(jsonModuleArray.optString(i), SFExperienceModule.class);
                            modules.add(experienceModule);
                        } else {
                            modules.add(newModule);
                        }
                    }
                    // When menu_config is absent or null, the info keeps whatever modules Gson
                    // assigned.
                    newNetworkInfo.setModules(modules);
                }
                newNetwork.setNetworkInfo(newNetworkInfo);

                // Gameday Ad
                if(newNetwork.getNid().equalsIgnoreCase("259") || newNetwork.getNid().equalsIgnoreCase("547")){
                    // Only those two network ids take a gameday ad; the first URL in
                    // gameday_array.meta.ads is used and the rest are ignored.
                    if(jsonObject.has("gameday_array") && !jsonObject.isNull("gameday_array")){
                        JSONObject gamedayObject = jsonObject.optJSONObject("gameday_array");
                        JSONObject gamedayMeta = gamedayObject.optJSONObject("meta");
                        if(gamedayMeta != null){
                            JSONArray gamedayAds = gamedayMeta.optJSONArray("ads");
                            if(gamedayAds!= null && gamedayAds.length() > 0){
                                String adsUrl = gamedayAds.optString(0);
                                newNetwork.setGamedayAd(adsUrl);
                            }
                        }
                    }
                }

                // Registration Fields
                if(jsonObject.has("registration_meta") && !jsonObject.isNull("registration_meta")) {

                    JSONArray registrationMetaArray = jsonObject.optJSONArray("registration_meta");
                    if(registrationMetaArray!= null && registrationMetaArray.length() > 0){
                        // TypeToken keeps the element type so Gson builds SFRegistrationMeta
                        // objects rather than generic maps; an empty array leaves the fields
                        // unset.
                        List<SFRegistrationMeta> registrationFields = gson.fromJson(registrationMetaArray.toString(), new TypeToken<List<SFRegistrationMeta>>() {}.getType());
                        newNetwork.setRegistrationMetaFields(registrationFields);
                    }
                }

                //Save network
                SFPreferences.setCurrentNetwork(mContext, newNetwork);
                // Like the network save just before them, these flags are written only when no
                // JSONException was thrown above.
                SFPreferences.setShouldInstallNetwork(mContext, true);
                SFPreferences.setAppType(mContext, 1);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Reached on every path, including a failed parse; finish removes the splash screen from
        // the back stack.
        Intent newMainIntent = new Intent(this, MainActivity.class);
        startActivity(newMainIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the whole asset in one call, sizing the buffer from available(), and decodes it as
     * UTF-8; returns null when the asset cannot be opened or read.
     */
    public static String loadConfigFromJSON(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("config.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

}
