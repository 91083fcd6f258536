/*
 * Holds one part of a multipart form: the DataType given to the constructor marks the part as File
 * or Field, with fieldFile holding the file, fieldVale the string value and fieldName the part's
 * name. Nothing is checked, and fields stay null until set.
 */
package com.renriza.mobilesdk;

import java.io.File;

public class MultipartFormData {

    private DataType dataType;
    private File fieldFile;
    private String fieldName;
    private String fieldVale;

    public MultipartFormData(DataType dataType){
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public File getFieldFile() {
        return fieldFile;
    }

    public void setFieldFile(File fieldFile) {
        this.fieldFile = fieldFile;
    }

    public String getFieldVale() {
        return fieldVale;
    }

    public void setFieldVale(String fieldVale) {
        this.fieldVale = fieldVale;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    enum DataType{
        File, Field
    }

}
