package com.jalteren.sdk.model;

/**
 * Response of the PHS upload.
 */
public class PhsDataResponse extends JsonEntityBase {
}
