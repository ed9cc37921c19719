/*
 * Stores an author row in the Authors table through ActiveAndroid, linked to a ComicInfo row;
 * deleting that row cascades to its authors. Jackson fills Builder from name and roll, and build
 * copies just those two fields into a new Author. mComicInfo is left null for the caller to set.
 */
package jp.co.gartavia.comic.model.dto;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 作品の著者
 */
@Table(name = "Authors")
public class Author extends Model {
    
    /** 著者の名前 */
    @Column(name = "name")
    public String mName;
    
    /** 著者の役割 */
    @Column(name = "roll")
    public String mRoll;
    
    /** 作品の情報 */
    @Column(name = "ComicInfo", onDelete = Column.ForeignKeyAction.CASCADE)
    public ComicInfo mComicInfo;
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    static public class Builder {
        
        /** 著者の名前 */
        @JsonProperty("name")
        public String mName;
        
        /** 著者の役割 */
        @JsonProperty("roll")
        public String mRoll;
        
        @JsonCreator
        public Builder() {
        }
        
        public Author build() {
            Author author = new Author();
            author.mName = mName;
            author.mRoll = mRoll;
            return author;
        }
    }
}
