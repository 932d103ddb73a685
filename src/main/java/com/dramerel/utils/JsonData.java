/*
 * Wraps one server response holding code, msg and data, and turns its data into typed beans with
 * fastjson. The constructor stores the code and message, and re-serializes data to a string when
 * it is a JSON array or object. getBean and getListBean then parse that string as clazz and return
 * null on failure. val and nul test the stored code, and copy and add move items between lists the
 * caller owns.
 */
package com.dramerel.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dramerel.bean.Task;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对接口返回的JSON进行反序列化操作。
 */
public class JsonData<T> {

    private Class<T> clazz;
    private Integer code;
    private String message;
    private Object data;
    private String json = "";
    /**
     * If code, msg or data is missing, code becomes 1 and message an error text, overwriting
     * anything already read, so val then returns false.
     */
    public JsonData(JSONObject response, Class<T> clazz){
        try {
            this.clazz = clazz;
            code = response.getInt("code");
            message = response.getString("msg");
            data = response.get("data");
            // Any other data value, such as a string or number, leaves json at its initial value.
            if(data instanceof JSONArray)
                json = ((JSONArray) data).toString();
            else if(data instanceof JSONObject)
                json = ((JSONObject) data).toString();
        } catch (Exception e){
            code = 1;
            message = "json序列化出错!";
        }
    }

    public List<Task> getTasks(){
        return null;
    }
    //返回状态是否成功，为200
    public boolean val(){
        // True only for code 200; nul tests the separate code 2.
        return code.equals(200)?true:false;
    }

    //返回状态是否为空
    public boolean nul(){
        return code.equals(2)?true:false;
    }


    /**
     * Returns null instead of throwing when json does not parse as clazz.
     */
    public T getBean(){
        try{
            return JSON.parseObject(json, clazz);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Meant for array data; a parse error logs the raw json and the exception message, then
     * returns null.
     */
    public List<T> getListBean(){
        try{
            return JSON.parseArray(json, clazz);
        }catch(Exception e){
            Log.i("RESULT",json);
            Log.i("RESULT",e.getMessage());
            return null;
        }
    }

    /**
     * Replaces the contents of to with those of from only when the two differ by List.equals, and
     * returns true when it did; both lists must be non-null.
     */
    public boolean copy(List<T> from,List<T> to){
        boolean val = false;

        if(!from.equals(to)){
            to.clear();
            to.addAll(from);
            val = true;
        }
        return val;
    }
    /**
     * Appends from to to only when ValidateUtil.isValid accepts both lists, yet still returns true
     * when it skipped the append; it returns false only when an exception was thrown.
     */
    public boolean add(List<T> from,List<T> to){
        boolean val = false;
        try {
            if(ValidateUtil.isValid(from)&& ValidateUtil.isValid(to)) {
                to.addAll(from);
            }
            val=true;
        }catch (Exception e){

        }
        return val;
    }
    public Integer getCode() {
        return code;
    }
    public void setCode(Integer code) {
        this.code = code;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public Object getData() {
        return data;
    }
    public void setData(Object data) {
        this.data = data;
    }




}
