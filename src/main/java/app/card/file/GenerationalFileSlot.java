/*
 * Holds at most one parsed file per card generation and decides which one callers get.
 * setByGeneration and getByGeneration write and read a slot directly. getLatest returns the only
 * filled slot, or, when both are filled, chooses by the first-generation object's type. Tagged
 * records keep the first generation, several list-bearing files compare record counts, and the
 * remaining named types take the second.
 */
package app.card.file;

import java.util.List;
import valrotix.data.Generation;
import valrotix.data.Receiver;
import valrotix.util.Logger;
import valrotix.util.LoggerFactory;

public class GenerationalFileSlot<T extends Receiver> {

    private static Logger log = LoggerFactory.getInstance();

    private T firstGeneration;
    private T secondGeneration;

    // picks one generation; for record lists the first generation wins only if it holds more records
    public T getLatest() {
        // Only the first slot's type is tested below, and the second slot is cast to that same
        // type. Both slots must therefore hold the same class, or the cast throws
        // ClassCastException.
        if (secondGeneration != null && firstGeneration == null) {
            return secondGeneration;
        } else if (firstGeneration != null && secondGeneration == null) {
            return firstGeneration;
        } else if (firstGeneration == null && secondGeneration == null) {
            return null;
        } else if (firstGeneration instanceof EFTaggedRecord) {
            return firstGeneration;
        } else if (firstGeneration instanceof ApplicationIdentificationFile) {
            return secondGeneration;
        } else if (firstGeneration instanceof EFRawRecord) {
            return secondGeneration;
        } else if (firstGeneration instanceof EFControlActivity) {
            return secondGeneration;
        } else if (firstGeneration instanceof EFPlaceDailyWork) {
            return secondGeneration;
        } else if (firstGeneration instanceof EFDriverActivity) {
            // Ties go to the second generation: with 5 records in each, isLarger returns false.
            return isLarger(
                    ((EFDriverActivity) firstGeneration).getRecord().getRecords(),
                    ((EFDriverActivity) secondGeneration).getRecord().getRecords()
            ) ? firstGeneration : secondGeneration;
        } else if (firstGeneration instanceof EFDrivingLicenseInfo) {
            return secondGeneration;
        } else if (firstGeneration instanceof EFEventsData) {
            return isLarger(
                    ((EFEventsData) firstGeneration).getRecord().getRecords(),
                    ((EFEventsData) secondGeneration).getRecord().getRecords()
            ) ? firstGeneration : secondGeneration;
        } else if (firstGeneration instanceof EFFaultsData) {
            return isLarger(
                    ((EFFaultsData) firstGeneration).getRecord().getRecords(),
                    ((EFFaultsData) secondGeneration).getRecord().getRecords()
            ) ? firstGeneration : secondGeneration;
        } else if (firstGeneration instanceof EFGnssPlaces) {
            return secondGeneration;
        } else if (firstGeneration instanceof EFChipIdentification) {
            return secondGeneration;
        } else if (firstGeneration instanceof EFIccIdentification) {
            return secondGeneration;
        } else if (firstGeneration instanceof EFIdentification) {
            return secondGeneration;
        } else if (firstGeneration instanceof EFPlaces) {
            return isLarger(
                    ((EFPlaces) firstGeneration).getRecord().getRecords(),
                    ((EFPlaces) secondGeneration).getRecord().getRecords()
            ) ? firstGeneration : secondGeneration;
        } else if (firstGeneration instanceof SpecificConditionsFile) {
            return isLarger(
                    ((SpecificConditionsFile) firstGeneration).getSpecificConditions().getEntries(),
                    ((SpecificConditionsFile) secondGeneration).getSpecificConditions().getEntries()
            ) ? firstGeneration : secondGeneration;
        } else if (firstGeneration instanceof VehiclesUsedFile) {
            return isLarger(
                    ((VehiclesUsedFile) firstGeneration).getVehiclesUsed().getEvents(),
                    ((VehiclesUsedFile) secondGeneration).getVehiclesUsed().getEvents()
            ) ? firstGeneration : secondGeneration;
        } else if (firstGeneration instanceof VehicleUnitsUsedFile) {
            return isLarger(
                    ((VehicleUnitsUsedFile) firstGeneration).getVehicleUnitsUsed().getEntries(),
                    ((VehicleUnitsUsedFile) secondGeneration).getVehicleUnitsUsed().getEntries()
            ) ? firstGeneration : secondGeneration;
        } else {
            // Types not listed are logged and fall back to the second generation.
            log.log("ERRO", "Invalid ef type" + firstGeneration.getClass().getName());
            return secondGeneration;
        }
    }

    /**
     * Returns null for a generation that was never set.
     */
    public T getByGeneration(Generation g) {
        // A null generation throws NullPointerException here, since a switch on a null enum fails
        // before default is reached.
        switch (g) {
            case FIRST:
                return firstGeneration;
            case SECOND:
                return secondGeneration;
            default:
                throw new IllegalArgumentException("Generation mandatory");
        }
    }

    public void setByGeneration(T ef, Generation g) {
        // Replaces any file already stored for that generation.
        switch (g) {
            case FIRST:
                firstGeneration = ef;
                break;
            case SECOND:
                secondGeneration = ef;
                break;
            default:
                throw new IllegalArgumentException("Generation mandatory");
        }
    }

    /**
     * Strictly greater, so equal sizes give false; a null list throws.
     */
    private boolean isLarger(List<?> a, List<?> b) {
        return a.size() > b.size();
    }
}
