/*
 * A FileProvider subclass that adds nothing and behaves exactly like FileProvider.
 */
package my.talteren.bassedit;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
