/*
 * Stand-in of the host platform: a file service, giving the real path of a stored file.
 */
package kd.bos.fileservice.extension;

import kd.bos.web.actions.utils.FilePathUtil;

public class FileServiceExt {

    public String getRealPath(String path) {
        return FilePathUtil.dealPath(path, "attach");
    }
}
