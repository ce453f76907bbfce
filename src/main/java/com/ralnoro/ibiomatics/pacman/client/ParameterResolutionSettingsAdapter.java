/*
 * Before settings are saved, this applies each group-variable panel, gathers the resolution
 * panel's results and passes them to the controller. It then serializes the controller's settings,
 * plus the session id, into an XML string and stores that as the setting to be saved. The setting
 * is cleared first, so if the results are null or serialization fails, no setting is left in
 * place.
 */
package com.ralnoro.ibiomatics.pacman.client;

import com.ralnoro.ibiomatics.pacman.server.PaCManUtils;
import com.ralnoro.ibiomatics.settings.client.SettingsEvent;
import com.ralnoro.ibiomatics.settings.client.SettingsEventAdapter;
import com.ralnoro.ibiomatics.settings.server.Setting;

import java.io.StringWriter;
import java.util.Hashtable;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

class ParameterResolutionSettingsAdapter
    extends SettingsEventAdapter
{
    private final ParameterResolutionPanel panel;

    /**
     * This class is used to capture changes to the Settings panel
     * so that the current state of the resolution panel can be captured
     * if the user wishes to save their settings.
     *
     * @param panel the ParameterResolutionPanel that will be saved
     */
    ParameterResolutionSettingsAdapter(ParameterResolutionPanel panel) {
      this.panel = panel;
    }

    public void settingsPreSaveApplied(SettingsEvent e)
    {
        // Only GROUPVAR entries are acted on; each one's panel is looked up in htPanels by its ID
        // and applied before getResults is called below.
        for (int i = 0; i < panel.htArray.length; i++) {
            String id = (String) panel.htArray[i].get("ID");
            String type = (String) panel.htArray[i].get("TYPE");
            ParameterResolutionPanel.logger.debug("getting results for " + id +
                                  "  the type is: " + type);
            Hashtable panelTable = (Hashtable) panel.htPanels.get(id);
            if (type.equalsIgnoreCase("GROUPVAR")) {
                GroupVariablePanel grpVarPanel = (GroupVariablePanel) panelTable.
                    get("PANEL");
                grpVarPanel.doApply();
            }
        }
        // Clearing comes before any early return, so a null result or an exception below leaves no
        // setting set.
        panel.slsSettingsOptions.setSetting(null);
        Hashtable results =
            panel.getResults(false);

        if (results == null) {
          return;
        }

        String settingsElementString = null;

        try {
          panel.pacmanController.setFields(results);
          Hashtable settings = panel.pacmanController.getSettings();
          String sessionID = panel.pacmanController.getSessionID();
          // A null session id is simply left out of the serialized fields.
          if(sessionID != null)
            settings.put("sessionid", sessionID);

          Element settingsElement = PaCManUtils.setFieldsToElement(settings);
          XMLOutputter xmlOutput = new XMLOutputter();
          StringWriter stringWriter = new StringWriter();

          xmlOutput.output(settingsElement, stringWriter);
          settingsElementString = stringWriter.toString();
        }
        catch(Exception ex) {
          // A failure leaves settingsElementString null, which skips storing a setting below.
          ParameterResolutionPanel.logger.error("Error getting fields while saving setting.", ex);
        }

        if(settingsElementString != null) {
          Setting setting = panel.makeSetting();
          setting.setValue(settingsElementString);
          panel.slsSettingsOptions.setSetting(setting);
        }

    }
}
