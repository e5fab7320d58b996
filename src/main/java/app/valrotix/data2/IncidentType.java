/*
 * Reads a one-byte type code and maps it to a description string. Codes 0 through 7 have entries
 * in the static DESCRIPTIONS map, and toString falls back to other texts for the rest.
 */
package app.valrotix.data2;

import java.util.HashMap;
import java.util.Map;
import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class IncidentType {

    /**
     * Raw map keyed by Integer through autoboxing, so lookups must use int or Integer keys.
     */
    public static final Map DESCRIPTIONS;
    static {
        DESCRIPTIONS = new HashMap();
        DESCRIPTIONS.put(0, "uno de los 10 incidentes o fallos mas recientes (o de los 10 ultimos");
        DESCRIPTIONS.put(1, "el incidente de mas duracion ocurrido en uno de los 10 ultimos dias en que se hayan producido incidentes de este tipo");
        DESCRIPTIONS.put(2, "uno de los 5 incidentes de mas duracion ocurridos en los ultimos 365 d\u00ef\u00bf\u00bdas");
        DESCRIPTIONS.put(3, "el ultimo incidente ocurrido en uno de los 10 ultimos dias en que se hayan producido incidentes de este tipo");
        DESCRIPTIONS.put(4, "el incidente mas grave en uno de los ultimos dias en que se hayan producido incidentes de este tipo");
        DESCRIPTIONS.put(5, "uno de los 5 incidentes mas graves ocurridos en los ultimos 365 dias");
        DESCRIPTIONS.put(6, "el primer incidente o fallo ocurrido tras el ultimo calibrado");
        DESCRIPTIONS.put(7, "un incidente o fallo activo/en curso");
    }

    protected int code;

    public int getSize() {
        return 1;
    }

    /**
     * This type uses parse and getSize instead of process and getCount, so callers advance by
     * getSize.
     */
    public void parse(byte[] serialized, int start, Generation generation) {
        code = DataUtils.bytesToInt(serialized, start, 1);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        String result = (String) DESCRIPTIONS.get(getCode());
        // Unlisted codes up to 0x7F return RFU, and codes above that get the other fallback
        // string; for example, code 9 gives RFU and code 200 gives the second text.
        if (result == null) {
            if (getCode() <= 0x7F)
                result = "RFU";
            else
                result = "espec" + (char) 239 + (char) 191 + (char) 189 + "ficos del fabricante";
        }
        return result;
    }

}
