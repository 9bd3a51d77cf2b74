/*
 * Mutable holder for one parsed optic card, filled through setters. ManageUpload matches cards by
 * type against resources, looks them up by card (port id), compares app, bus, ver, serial and type
 * with the stored columns, and writes sheetName into missedoptic rows.
 */
package upload;

import java.math.BigDecimal;

public class OpticCard {
    /**
     * Only idEquip and equipment are not read by ManageUpload; toString reads them.
     */
    private BigDecimal idEquip;
    private String equipment;
    private String card;
    private String type;
    private String bus;
    private String ver;
    private String serial;
    private String app;
    private String sheetName;

    public void setIdEquip(BigDecimal value) {
        idEquip = value;
    }

    public void setEquipment(String value) {
        equipment = value;
    }

    public void setCard(String value) {
        card = value;
    }

    public void setType(String value) {
        type = value;
    }

    public void setBus(String value) {
        bus = value;
    }

    public void setVer(String value) {
        ver = value;
    }

    public void setSerial(String value) {
        serial = value;
    }

    public void setApp(String value) {
        app = value;
    }

    public void setSheetName(String value) {
        sheetName = value;
    }

    public BigDecimal getIdEquip(){ return idEquip;}

    public String getEquipment() {
        return equipment;
    }

    public String getCard(){ return card;}

    public String getType() {
        return type;
    }

    public String getBus(){ return bus;}

    public String getVer() {
        return ver;
    }

    public String getSerial(){ return serial;}

    public String getApp(){ return app;}

    public String getSheetName(){ return sheetName;}

    /**
     * Joins all nine fields as "Name=value ; " pairs, with a trailing separator. Null fields print
     * as "null", for example "IdEquip=null ; Equipment=...".
     */
    public String toString() {
        return new StringBuffer("IdEquip=").append(getIdEquip()).append(" ; ").
                append("Equipment=").append(getEquipment()).append(" ; ").
                append("Card=").append(getCard()).append(" ; ").
                append("Type=").append(getType()).append(" ; ").
                append("Bus=").append(getBus()).append(" ; ").
                append("Ver=").append(getVer()).append(" ; ").
                append("Serial=").append(getSerial()).append(" ; ").
                append("App=").append(getApp()).append(" ; ").
                append("SheetName=").append(getSheetName()).append(" ; ").toString();
    }

}
