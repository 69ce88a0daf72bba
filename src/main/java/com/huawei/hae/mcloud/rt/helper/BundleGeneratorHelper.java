/*
 * Declares an empty public helper class with no fields or methods.
 */
package com.huawei.hae.mcloud.rt.helper;

public class BundleGeneratorHelper
{
}
