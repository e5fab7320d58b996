/*
 * Holds one unsigned byte that names an equipment kind. process reads it, setEquipmentType checks
 * its range, and toString maps 0 to 19 to names and anything else to UNKNOW.
 */
package app.valrotix.data2;

import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

public class EquipmentType implements Processor {

	protected int equipmentType;

    @Override
    public int getCount() {
		return 1;
	}

	public void setEquipmentType(int equipmentType) {
    	// Any value outside 0 to 255 is rejected, which is what one unsigned byte can hold; a
    	// direct call with 300 throws.
    	if (equipmentType < 0 || equipmentType > 255) {
    		throw new IllegalArgumentException(
    				"EquipmentType value must be between 0 and 255");
    	} else {
    		this.equipmentType = equipmentType;
    	}
    }

	@Override
    public void process(byte[] buffer, int offset, Generation generation) {
    	// Starts at 0, so a null buffer leaves the type as 0, which toString reports as RESERVED.
    	int equipmentType = 0;
    	if (buffer != null) {
    		// Needs at least one byte past offset; an offset at the end of the array throws
    		// IllegalArgumentException.
    		if (buffer.length - offset < 1) {
        		throw new IllegalArgumentException(
        				"EquipmentType length must be 1");
        } else {
        	// Unsigned conversion turns byte -1 into 255, so the range check in setEquipmentType
        	// passes.
        	equipmentType = DataUtils.toUnsignedInt(buffer[offset]);
          }
    	}

    	// Always goes through the setter, so every stored value has passed the range check.
    	setEquipmentType(equipmentType);
    }

	public int getEquipmentType() {
		return equipmentType;
	}

	@Override
	public String toString() {
		switch (equipmentType) {
			case 0:
				return "RESERVED";
			case 1:
				return "DRIVER_CARD";
			case 2:
	      		return "WORKSHP_CARD";
	       	case 3:
	      	 	return "CONTROL_CARD";
	       	case 4:
	       	 	return "COMPANY_CARD";
	       	case 5:
	       	 	return "MANUFACTURING_CARD";
	       	case 6:
	       	 	return "VEHICLE_UNIT";
	       	case 7:
	       	 	return "MOTION_SENSOR";
	       	case 8:
	       	 	return "GNSS_FACILITY";
	       	case 9:
	       	 	return "REMOTE_COMMUNICATION_MODULE";
	       	case 10:
	       	 	return "ITS_INTERFACE_MODULE";
	       	case 11:
	       	 	return "PLAQUE";
	       	case 12:
	       	 	return "M1N1_ADAPTER";
	       	case 13:
	       	 	return "EUROPEAN_ROOT_CA";
	       	case 14:
	       	 	return "MEMBER_STATE_CA";
	       	case 15:
	       	 	return "EXTERNAL_GNSS_CONNECTION";
	       	case 16:
	       	 	return "UNUSED";
	       	case 17:
	       	 	return "DRIVER_CARD_SIGN";
	       	case 18:
	       	 	return "WORKSHOP_CARD_SIGN";
	       	case 19:
	       	 	return "VEHICLE_UNIT_SIGN";
	       	default:
	      	 	return "UNKNOW";
			}
	}
}
