/*
 * Defines int codes for praise state (0 not praised, 1 praised) and for comment target (3 dynamic,
 * 4 user), with source-only marker annotations naming each group.
 */
package com.eltelix.twolearnonedo.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommonValue {

    @Retention(RetentionPolicy.SOURCE)
    public @interface PraiseState{}


    @Retention(RetentionPolicy.SOURCE)
    public @interface CommentType{}


    public static final int NOT_PRAISE = 0;//未点赞

    public static final int HAS_PRAISE = 1;//已点赞


    public static final int COMMENT_FOR_DYNAMIC = 3;

    public static final int COMMENT_FOR_USER = 4;
}
