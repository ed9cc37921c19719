/*
 * Holds a VersionClient that dependency injection fills into its package-visible field.
 */
package jp.co.raltato.comic.util;

import javax.inject.Inject;

import jp.co.gartavia.comic.model.client.VersionClient;

public class ApplicationUpdateManager {

	@Inject
	VersionClient versionClient;
}
