/*
 * Entity type with no fields or methods; its instances carry no data.
 */
package com.evtetra.studentloans.entity;

public class SchoolEntity {
}
