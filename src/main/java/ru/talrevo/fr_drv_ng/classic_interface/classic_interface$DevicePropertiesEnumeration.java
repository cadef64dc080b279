package ru.talrevo.fr_drv_ng.classic_interface;

/**
 * Named integer constants. Each instance pairs a name with a value, and only DPE_f23_cashcore is
 * kept in a field; the other instances are built only to advance the shared counter.
 */
public final class classic_interface$DevicePropertiesEnumeration {
    public final static classic_interface$DevicePropertiesEnumeration DPE_f23_cashcore;

    // Entries without an explicit value take the previous value plus one
    static {
      // The start value comes from the native library at class initialization. Every entry up to
      // DPE_reserved counts on from it. For example, if it returns 10, DPE_f01 gets 11,
      // DPE_f23_cashcore gets 33 and DPE_reserved gets 63.
      new classic_interface$DevicePropertiesEnumeration("DPE_f00_journal_weight_sensor", classic_fr_drv_ngJNI.classic_interface_DPE_f00_journal_weight_sensor_get());
      new classic_interface$DevicePropertiesEnumeration("DPE_f01_receipt_weight_sensor");
      new classic_interface$DevicePropertiesEnumeration("DPE_f02_journal_opt_sensor");
      new classic_interface$DevicePropertiesEnumeration("DPE_f03_receipt_opt_sensor");
      new classic_interface$DevicePropertiesEnumeration("DPE_f04_cover_sensor");
      new classic_interface$DevicePropertiesEnumeration("DPE_f05_journal_lever");
      new classic_interface$DevicePropertiesEnumeration("DPE_f06_receipt_lever");
      new classic_interface$DevicePropertiesEnumeration("DPE_f07_hi_slip_sensor");
      new classic_interface$DevicePropertiesEnumeration("DPE_f08_low_slip_sensor");
      new classic_interface$DevicePropertiesEnumeration("DPE_f09_presenter");
      new classic_interface$DevicePropertiesEnumeration("DPE_f10_presenter_commands");
      new classic_interface$DevicePropertiesEnumeration("DPE_f11_ej_overflow_flag");
      new classic_interface$DevicePropertiesEnumeration("DPE_f12_ej");
      new classic_interface$DevicePropertiesEnumeration("DPE_f13_cutter");
      new classic_interface$DevicePropertiesEnumeration("DPE_f14_drawer_status_as_presenter_paper_sensor");
      new classic_interface$DevicePropertiesEnumeration("DPE_f15_drawer_sensor");
      new classic_interface$DevicePropertiesEnumeration("DPE_f16_presenter_in_paper_sensor");
      new classic_interface$DevicePropertiesEnumeration("DPE_f17_presenter_out_paper_sensor");
      new classic_interface$DevicePropertiesEnumeration("DPE_f18_bill_acceptor");
      new classic_interface$DevicePropertiesEnumeration("DPE_f19_tax_keyboard");
      new classic_interface$DevicePropertiesEnumeration("DPE_f20_journal");
      new classic_interface$DevicePropertiesEnumeration("DPE_f21_slip");
      new classic_interface$DevicePropertiesEnumeration("DPE_f22_non_fiscal_doc_commands");
      // This value depends on every entry above it. Adding, removing or reordering an earlier
      // implicit entry shifts it.
      DPE_f23_cashcore = new classic_interface$DevicePropertiesEnumeration("DPE_f23_cashcore");
      new classic_interface$DevicePropertiesEnumeration("DPE_f24_inn_leading_zeros");
      new classic_interface$DevicePropertiesEnumeration("DPE_f25_rnm_leading_zeros");
      new classic_interface$DevicePropertiesEnumeration("DPE_f26_line_printing_bytes_swapping");
      new classic_interface$DevicePropertiesEnumeration("DPE_f27_wrong_tax_password_blocking");
      new classic_interface$DevicePropertiesEnumeration("DPE_f28_alt_protocol");
      new classic_interface$DevicePropertiesEnumeration("DPE_f29_string_printing_commands_wrap_strings_by_n");
      new classic_interface$DevicePropertiesEnumeration("DPE_f30_string_printing_commands_wrap_strings_by_font");
      new classic_interface$DevicePropertiesEnumeration("DPE_f31_fisc_commands_wrap_strings_by_n");
      new classic_interface$DevicePropertiesEnumeration("DPE_f32_fisc_commands_wrap_strings_by_font");
      new classic_interface$DevicePropertiesEnumeration("DPE_f33_senior_cashier");
      new classic_interface$DevicePropertiesEnumeration("DPE_f34_slip_receipt_bit3");
      new classic_interface$DevicePropertiesEnumeration("DPE_f35_block_graphic_loading");
      new classic_interface$DevicePropertiesEnumeration("DPE_f36_error_description_command");
      new classic_interface$DevicePropertiesEnumeration("DPE_f37_print_flags_for_print_ext_graphics_print_line");
      new classic_interface$DevicePropertiesEnumeration("DPE_f38_skno");
      new classic_interface$DevicePropertiesEnumeration("DPE_f39_mfp");
      new classic_interface$DevicePropertiesEnumeration("DPE_f40_ej5");
      new classic_interface$DevicePropertiesEnumeration("DPE_f41_print_scaled_graphics");
      new classic_interface$DevicePropertiesEnumeration("DPE_f42_print_ext_graphics_512");
      new classic_interface$DevicePropertiesEnumeration("DPE_f43_fs");
      new classic_interface$DevicePropertiesEnumeration("DPE_f44_eod");
      new classic_interface$DevicePropertiesEnumeration("DPE_f45_tag_autoprint_support");
      new classic_interface$DevicePropertiesEnumeration("DPE_f46_qr_in_footer_support");
      new classic_interface$DevicePropertiesEnumeration("DPE_f47_fs_1_1_support");
      new classic_interface$DevicePropertiesEnumeration("DPE_f48_correction_new_support");
      new classic_interface$DevicePropertiesEnumeration("DPE_f49_error_description_command_extended");
      new classic_interface$DevicePropertiesEnumeration("DPE_f50_fd_answers_extended");
      new classic_interface$DevicePropertiesEnumeration("DPE_f51_fd_authorization_req");
      new classic_interface$DevicePropertiesEnumeration("DPE_f52_plain_protocolv1_transfer");
      new classic_interface$DevicePropertiesEnumeration("DPE_f53_blocking_mode_available");
      new classic_interface$DevicePropertiesEnumeration("DPE_reserved");
      // The counter restarts from a second native value. From here on, values no longer follow
      // DPE_reserved.
      new classic_interface$DevicePropertiesEnumeration("DPE_Font1Width", classic_fr_drv_ngJNI.classic_interface_DPE_Font1Width_get());
      new classic_interface$DevicePropertiesEnumeration("DPE_Font2Width");
      new classic_interface$DevicePropertiesEnumeration("DPE_FirstDrawLine");
      new classic_interface$DevicePropertiesEnumeration("DPE_InnDigitCount");
      new classic_interface$DevicePropertiesEnumeration("DPE_RnmDigitCount");
      new classic_interface$DevicePropertiesEnumeration("DPE_LongRnmDigitCount");
      new classic_interface$DevicePropertiesEnumeration("DPE_LongSerialDigitCount");
      new classic_interface$DevicePropertiesEnumeration("DPE_DefaultTaxPassword");
      new classic_interface$DevicePropertiesEnumeration("DPE_DefaultAdminPassword");
      new classic_interface$DevicePropertiesEnumeration("DPE_BluetoothTableNumber");
      new classic_interface$DevicePropertiesEnumeration("DPE_TaxFieldNumber");
      new classic_interface$DevicePropertiesEnumeration("DPE_MaxCmdLength");
      new classic_interface$DevicePropertiesEnumeration("DPE_MaxDrawLineWidth");
      new classic_interface$DevicePropertiesEnumeration("DPE_MaxDrawLineWidth512");
      new classic_interface$DevicePropertiesEnumeration("DPE_MaxDrawLineCount512");
      new classic_interface$DevicePropertiesEnumeration("DPE_FsTableNumber");
      new classic_interface$DevicePropertiesEnumeration("DPE_OfdTableNmb");
      new classic_interface$DevicePropertiesEnumeration("DPE_EmbeddedTableNumber");
      new classic_interface$DevicePropertiesEnumeration("DPE_FFDVersionTableNumber");
      new classic_interface$DevicePropertiesEnumeration("DPE_FFDVersionFieldNumber");
    }

    /**
     * Returns the declared name, not the numeric value.
     */
    @Override
    public final String toString() {
      return swigName;
    }

    /**
     * Takes the counter's current value and then increments it, so the result depends on which
     * instances were built before.
     */
    public classic_interface$DevicePropertiesEnumeration(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    /**
     * Moves the counter to one past the given value, so the next implicit entry follows this one.
     */
    public classic_interface$DevicePropertiesEnumeration(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    /**
     * Static initializers run in textual order, so this assignment runs after the static block
     * above. The counter is 0 again once class initialization ends. Instances built later with the
     * one-argument constructor start from 0, while the entries above keep their values.
     */
    public static int swigNext = 0;
    public final int swigValue;
    public final String swigName;
  }
