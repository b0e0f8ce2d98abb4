/*
 * Read-only set of three permission flags, fixed at construction and exposed only through getters:
 * whether to show password change, whether to show delegating to oneself, and whether the user may
 * delegate their own roles and attest roles.
 */
package se.peldalor.android.objects;

public class SettingsPermissions {
    private boolean mShowChangePWD;
    private boolean mShowDelegateMySelf;
    private boolean mCanDelegateMyRolesAndAttestRoles;

    public SettingsPermissions(boolean showChangePWD, boolean showDelegateMySelf, boolean canDelegateMyRolesAndAttestRoles) {
        this.mShowChangePWD = showChangePWD;
        this.mShowDelegateMySelf = showDelegateMySelf;
        this.mCanDelegateMyRolesAndAttestRoles = canDelegateMyRolesAndAttestRoles;
    }

    public boolean getShowChangePWD() {
        return this.mShowChangePWD;
    }

    public boolean getShowDelegateMySelf() {
        return this.mShowDelegateMySelf;
    }

    public boolean getCanDelegateMyRolesAndAttestRoles() {
        return this.mCanDelegateMyRolesAndAttestRoles;
    }
}
