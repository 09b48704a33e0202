/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package com.evnotra.bpd.agusanqr;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
