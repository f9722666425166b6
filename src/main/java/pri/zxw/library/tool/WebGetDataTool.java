package pri.zxw.library.tool;

/**
 * Handed to the paging bases' initTool; it carries nothing.
 */
public class WebGetDataTool {
}
