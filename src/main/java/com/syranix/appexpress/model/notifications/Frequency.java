/*
 * Defines the fixed notification frequencies, each pairing a numeric id used for lookup with a day
 * count and the name of a string resource used for display. The static helpers list the constants
 * and their resource names in one fixed order (apagado, aVeces, diario) and map an id back to its
 * constant.
 */
package com.syranix.appexpress.model.notifications;

import java.util.ArrayList;
import java.util.List;

public enum Frequency {
     apagado(1, 0, "notifs_freq_apagado"),
     aVeces(2, 3, "notifs_freq_a_veces"),
     diario(3, 1, "notifs_freq_diario");

    public final int freqId;
    /**
     * Day count per constant: apagado 0, aVeces 3, diario 1, so it does not follow freqId order.
     */
    public final int cantDias;
    public final String stringResName;

    Frequency(int aFreqId, int aCantDias, String aString){
        freqId = aFreqId;
        cantDias = aCantDias;
        stringResName = aString;
    }

    public static List<Frequency> getFrequencies(){
        List<Frequency> freqList = new ArrayList<>();
        freqList.add(apagado);
        freqList.add(aVeces);
        freqList.add(diario);
        return freqList;
    }

    /**
     * Compares anId with each constant's freqId in turn; any id other than 1, 2 or 3 yields null,
     * so callers must handle a missing match.
     */
    public static Frequency getFreqById(int anId){
        return (anId == apagado.freqId) ?
                apagado :
                (anId == aVeces.freqId) ?
                        aVeces :
                        (anId == diario.freqId) ?
                                diario :
                                null;
    }

    /**
     * Same order as getFrequencies, so index i in both lists refers to the same constant.
     */
    public static List<String> getFreqsStringsList(){
        List<String> stringsList = new ArrayList<>();
        stringsList.add(apagado.stringResName);
        stringsList.add(aVeces.stringResName);
        stringsList.add(diario.stringResName);
        return stringsList;
    }

    @Override
    public String toString() {
        String s;
        switch (this){
            case apagado:
                s = apagado.name();
                break;
            case aVeces:
                s = aVeces.name();
                break;
            case diario:
                s = diario.name();
                break;
            default:
                s = super.toString();
        }
        return s;
    }
}
