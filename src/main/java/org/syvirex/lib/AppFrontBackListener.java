/*
 * Holds the app background flag that the lifecycle helper writes.
 */
package org.syvirex.lib;

public interface AppFrontBackListener {

    public void setAppBackgroundFlag(boolean bFlag);

    public boolean getAppBackgroundFlag();

}
