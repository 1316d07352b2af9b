/*
 * Lists five map kinds, from custom to none, as enum constants.
 */
package ru.zenrenix.tmnavigator.misc;

public enum MapType {
    custom,
    yandex,
    google,
    mapnik,
    none;

}
