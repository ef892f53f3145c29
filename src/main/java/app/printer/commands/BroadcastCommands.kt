package app.printer.commands

import app.printing2.ControlChar
import app.printing2.Validators

abstract class BroadcastCommands {

    companion object {

        /**
         * Builds a 16-byte name field, an 8-byte version field and a fixed 4-byte trailer; throws
         * IllegalArgumentException when the validator rejects the version.
         */
        fun buildBroadcast(version: String): List<Byte> {
            if (!Validators.isVersion(version)) throw IllegalArgumentException()

            val command = mutableListOf<Byte>()

            val txt = "STR_BCAST".toByteArray(Charsets.UTF_8)
            command.addAll(txt.toList())

            //pad the name with null chars up to 16 bytes
            for (i in (txt.size + 1)..16)
                // Adds 16 - txt.size nulls, e.g. the 9-byte "STR_BCAST" gets 7, giving a 16-byte
                // field.
                command.add(ControlChar.NULL.code)
            
            val ver = "RQ" + version
            command.addAll(ver.toByteArray(Charsets.UTF_8).toList())

            //pad the version with null chars up to a length of 8
            if(ver.length + 1 <= 8) {
                for (j in (ver.length + 1)..8)
                    command.add(ControlChar.NULL.code)
            }

            command.addAll(byteArrayOf(0x00, 0x1C, 0x64, 0x31).toList())


            return command
        }

    }

}
