/*
 * Reads a whole text asset, decoded as UTF-8, into one string.
 */
package app.asset

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader

class AssetTextReader {
    companion object{
        fun readAssetText(context: Context,name:String): String{
            val stringBuilder = StringBuilder()
            var bufferedReader: BufferedReader
            // A missing asset makes assets.open throw an IOException, which reaches the caller.
            bufferedReader = BufferedReader(InputStreamReader(context.assets.open(name), "utf-8"))
            var line: String?
            while (true) {
                line = bufferedReader.readLine()
                if (line == null) break
                // readLine strips line breaks and none are added back, so lines "a" and "b" come
                // back as "ab".
                stringBuilder.append(line)
            }

            return stringBuilder.toString()
        }
    }
}
