/*
 * Refresh action that asks the controller to pull new process lists and, for users allowed to see
 * others, rebuilds both user combo boxes from the controller's user list.
 */
package com.ralnoro.ibiomatics.pacman.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SASManagerClient$11 extends AbstractAction {
    private final SASManagerClient client;

    SASManagerClient$11(SASManagerClient sasManagerClient, String name) {
        super(name);
        this.client = sasManagerClient;
    }

    public void actionPerformed(ActionEvent e) {
        // Update process list action
        // Pulls new lists of processes from the server
        client.controller.updateProcessList();
        // User list
        String selectedUser = client.controller.getFilter();
        if ((client.canViewOtherUsers) == true) {
            // Both combos are cleared first so repeated refreshes do not pile up duplicate
            // entries.
            client.cboUsersExternal.removeAllItems();
            client.cboUsersInternal.removeAllItems();

            for (int i = 0; i < client.controller.getUsers().size(); i++) {
                client.cboUsersExternal.addItem((String) client.controller.getUsers().get(i));
                client.cboUsersInternal.addItem((String) client.controller.getUsers().get(i));

                // Matching against the filter reselects the same user after the rebuild; if
                // nothing matches, each combo keeps the first item, which addItem selects when the
                // box was empty.
                if (selectedUser.equals(client.controller.getUsers().get(i))) {
                    client.cboUsersExternal.setSelectedItem(selectedUser);
                }

                if (selectedUser.equals(client.controller.getUsers().get(i))) {
                    client.cboUsersInternal.setSelectedItem(selectedUser);
                }
            }
        }
    }
}
