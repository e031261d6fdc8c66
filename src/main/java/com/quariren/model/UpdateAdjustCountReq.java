/*
 * Request body carrying a record id and its new adjustment count.
 */
package com.quariren.model;

import lombok.Data;

@Data
public class UpdateAdjustCountReq {

    private Integer id;
    private Integer newCount;
}
