/*
 * Carries the fields of one push message as a plain mutable holder with getters and setters. The
 * getters for type, section id, content and display type turn a missing value into an empty
 * string, so callers can compare them without a null check. Name and article id come back exactly
 * as set, null included.
 */
package com.sina.shiye.data;

public class PushShiyeData{
    
    private String type;
    private String content;
    private String sectionId;
    private String displayType;
    private String name;
    private String articleId;
    
    public void setType(String type){
        this.type = type;
    }
    
    public String getType(){
        return type == null ? "" : type;
    }
    
    public void setSectionId(String sectionId){
        this.sectionId = sectionId;
    }
    
    public String getSectionId(){
        return sectionId == null ? "" : sectionId;
    }
    
    public void setContent(String content){
        this.content = content;
    }
    
    public String getContent(){
        return content == null ? "" : content;
    }
    
    public void setDisplayType(String displayType){
        this.displayType = displayType;
    }
    
    public String getDisplayType(){
        return displayType == null ? "" : displayType;
    }
    
    public void setName(String name){
        this.name = name;
    }
    
    public String getName(){
        return name;
    }

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
}
