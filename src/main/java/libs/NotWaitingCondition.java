/*
 * A condition that holds only when DeviceInfo.isRestricted returns false.
 */
package libs;

public final class NotWaitingCondition extends TypeProbe {
	 @Override
	 public final boolean isMet() {
	        return !DeviceInfo.isRestricted();
	    }	
}
